/*
 * Runs HTTP file downloads through one shared OkHttpClient and tracks each by an integer id that
 * indexes a 100-slot task table. An id comes from acquireId, either inside enqueueDownload or
 * beforehand for startDownload. Each DownloadTask stores itself in the table and enqueues its
 * call. As the call's Callback, it streams the body to path.downloading, renames that file to
 * path, reports through OnDownloadListener, and then returns its id to the free list. cancel and
 * getProgress look tasks up by id.
 */
package com.brivofen.libdownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {

    private static DownloadUtil instance = null;
    private final OkHttpClient client;
    private int nextIndex = 0;
    private DownloadTask[] tasks = new DownloadTask[100];
    private LinkedList<Integer> freeIds = new LinkedList<>();

    public static DownloadUtil getInstance() {
        if(instance == null){
            instance = new DownloadUtil();
        }
        return instance;
    }

    private DownloadUtil() {
        client = new OkHttpClient();
    }

    /**
     * Reuses released ids first, oldest first; otherwise it scans forward from nextIndex for an
     * empty slot. On a fresh instance it returns 0, 1, 2 and so on; after id 1 is released, the
     * next call returns 1 again. It returns -1 once the scan passes 99 and no id has been
     * released.
     */
    public synchronized int acquireId(){
        if(!freeIds.isEmpty()){
            return freeIds.removeFirst();
        }
        int id = -1;
        // nextIndex keeps its position between calls
        for (; nextIndex < tasks.length; nextIndex++) {
            if(tasks[nextIndex] == null){
                // The post-increment hands out this slot and moves the scan past it, so a later
                // call does not hand it out again before a task fills it.
                id = nextIndex++;
                break;
            }
        }
        return id;
    }

    /**
     * Out-of-range ids, such as the -1 from a failed acquire, are dropped. The slot's task stays
     * in tasks, so getProgress can still read it.
     */
    private synchronized void releaseId(int id){
        if(id < 0 || id >= tasks.length){
            return;
        }
        freeIds.addLast(id);
    }

    /**
     * Returns the id even when it is -1; in that case the task has already reported an error and
     * started nothing.
     */
    public int enqueueDownload(String url, String filePath, OnDownloadListener listener) {
        return new DownloadTask(url, filePath, listener).taskId;
    }
    /**
     * taskId is expected to come from acquireId. It is not checked against ids in use, so reusing
     * one replaces that slot's task.
     */
    public void startDownload(int taskId,String url, String filePath, OnDownloadListener listener){
        new DownloadTask(taskId, url, filePath, listener);
    }

    public void cancel(int taskId){
        if(taskId < 0 || taskId >= tasks.length){
            return;
        }
        DownloadTask task = tasks[taskId];
        if(task != null){
            task.cancel();
        }
    }

    /**
     * Gives the latest percentage reached by the task in that slot, or 0 for an empty slot or an
     * out-of-range id.
     */
    public int getProgress(int taskId){
        if(taskId < 0 || taskId >= tasks.length){
            return 0;
        }
        DownloadTask task = tasks[taskId];
        if(task != null){
            return task.progress;
        }
        return 0;
    }
    /**
     * onComplete and most errors arrive on OkHttp's callback threads. The out-of-range error is
     * the exception: it is reported on the caller's thread inside the task constructor.
     */
    public interface OnDownloadListener {
        void onProgress(int taskId, int progress);
        void onComplete(int taskId, File file);
        void onError(int taskId, Exception e);
    }

    private class DownloadTask implements  Callback{
        String filePath = "";
        Request request = null;
        Call call = null;
        int taskId = -1;
        int progress = 0;
        OnDownloadListener listener;

        public DownloadTask(String url, String filePath, OnDownloadListener l){
            this(acquireId(),url,filePath,l);
        }

        /**
         * An id outside 0..99 reports the error at once and leaves request and call null, so
         * cancel does nothing for such a task.
         */
        public DownloadTask(int taskId, String url, String filePath, OnDownloadListener l){
            this.taskId = taskId;
            this.filePath = filePath;
            this.listener = l;
            if(taskId < 0 || taskId >= tasks.length){
                if(listener != null){
                    listener.onError(this.taskId,new RuntimeException("download task size > 100!!"));
                }
                return ;
            }
            tasks[this.taskId] = this;
            this.request = buildRequest(url);

            call = client.newCall(request);
            call.enqueue(this);
        }

        private File prepareFile(String path){
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            return file;
        }

        private Request buildRequest(String url) {
            Request.Builder builder = new Request.Builder().url(url);
            // Deletes any leftover .downloading file before the request is sent.
            prepareFile(filePath + ".downloading");
            return builder.build();
        }

        /**
         * Cancels the running call; its onFailure or onResponse then reports the error and
         * releases the id.
         */
        public void cancel(){
            if(call != null) {
                call.cancel();
            }
        }

        @Override
        public void onFailure(Call call, IOException e) {
            if(listener != null) {
                listener.onError(taskId, e);
            }
            releaseId(taskId);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            final int BUFFER_SIZE = 4096;
            byte[] buffer = new byte[BUFFER_SIZE];
            long totalBytesRead = 0;
            int bytesRead = 0;

            File file = new File(filePath + ".downloading");
            // Creates the missing parent directories of the target path before writing.
            file.getParentFile().mkdirs();

            try {
                int responseCode = response.code();
                if(responseCode == 200) {
                    inputStream = response.body().byteStream();
                    long contentLength = response.body().contentLength();
                    outputStream = new FileOutputStream(file);
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                        totalBytesRead += bytesRead;
                        // Progress is the percentage of the reported length: 2048 of 8192 bytes
                        // gives 25.
                        progress = (int) (100 * totalBytesRead / contentLength);
                        if(listener != null) {
                            listener.onProgress(taskId, progress);
                        }
                    }
                    outputStream.flush();

                    // Deletes any existing file at the final path so the rename can take that
                    // name.
                    File destFile = prepareFile(filePath);
                    file.renameTo(destFile);

                    if(listener != null) {
                        listener.onComplete(taskId,destFile);
                    }
                }else{
                    if(listener != null) {
                        listener.onError(taskId, new RuntimeException("download fail,response http code:" + responseCode));
                    }
                }
            } catch (Exception e) {
                // After a failure, deletes any file at the final path; the .downloading file is
                // not touched here.
                prepareFile(filePath);
                if(listener != null) {
                    listener.onError(taskId, e);
                }
            } finally {
                // Releases the id on every outcome of a response, including non-200 codes and
                // exceptions.
                releaseId(taskId);
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        // Ignore
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        // Ignore
                    }
                }
            }
        }


    }


}
