// Stand-in for vivo's UnvarnishedMessage: a pass-through (transmission) message (the app reads
// none of its fields).
package com.vivo.push.model;

public class UnvarnishedMessage {
}
