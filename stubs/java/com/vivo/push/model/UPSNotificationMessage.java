// Stand-in for vivo's UPSNotificationMessage: a notification that the user tapped (the app reads
// none of its fields).
package com.vivo.push.model;

public class UPSNotificationMessage {
}
