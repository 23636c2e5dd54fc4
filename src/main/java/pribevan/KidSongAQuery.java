/*
 * Backs the app's image loading, background song downloads and statistics uploads with one
 * AQuery-based helper tied to the application object, whose DAO session and config each part
 * reads. Images are fetched asynchronously and set on their views only when a bitmap arrives.
 * Download records are taken one at a time from the database, with each finished callback
 * scheduling the next while the running flag stays set. Statistics rows pile up until a batch of
 * 200 can be written to JSON, zipped and posted on a worker thread. Attitude rows are sent as one
 * URL-encoded JSON query, and either upload deletes only the rows it sent, once the server reports
 * success.
 */
package pribevan;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.widget.ImageView;

import com.androidquery.AbstractAQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pribevan.config.AppConfig;
import pribevan.database.Attitude;
import pribevan.database.Download;
import pribevan.database.DownloadDao;
import pribevan.database.Statistics;
import pribevan.database.StatisticsDao;
import pribevan.util.StorageUtil;
import pribevan.util.Utils;
import pribevan.util.ZipUtil;

public class KidSongAQuery extends AbstractAQuery<KidSongAQuery> {
    /**
     * Batch size for statistics uploads, used both as the row count that triggers an upload and as
     * the number of oldest rows sent in it.
     */
    public static final int ITEM_COUNT_TO_UPLOAD = 200;
    KidSongApp app;
    /**
     * Guards the download chain, so a second start while a chain is active does nothing; it is
     * cleared by stop, by a wifi-only block, or when no record is eligible.
     */
    private boolean downloadTaskRunning;
    /**
     * Set when a statistics batch is handed to the upload thread, and cleared in that thread's
     * finally block or on a failure while the batch is prepared, so at most one batch is in
     * flight.
     */
    boolean uploadingStats;

    public KidSongAQuery(KidSongApp app) {
        super(app);
        this.app = app;
    }


    //---Image loader-----------------
    public void loadImageToView(final ImageView iv, String url) {
        ajax(url, Bitmap.class, 1471228928L, new AjaxCallback<Bitmap>() {
            @Override
            public void callback(String url, Bitmap bm, AjaxStatus status) {
                // A null bitmap means the fetch failed, and the view keeps whatever it showed
                // before.
                if (bm != null) {
                    iv.setImageBitmap(bm);
                } else {
                    Log.i("KidSongAQuery", "Image not loaded:" + url + ", status:" + status.getMessage());
                    //todo:handle image load failed
                }
            }
        });
    }

    /**
     * Starts one independent asynchronous load per pair, so views may fill in any order.
     */
    public void batchLoadImageToView(List<Pair<ImageView, String>> list) {
        Iterator<Pair<ImageView, String>> it = list.iterator();
        while(it.hasNext()) {
            Pair<ImageView,String> p = it.next();
            loadImageToView(p.first, p.second);
        }
    }


    //---Download Manager------------
    public void startDownloadTask() {
        if (! downloadTaskRunning) {
            downloadTaskRunning = true;
            downloadOneFile();
        }
    }

    /**
     * Does not cancel a download in progress; it only stops the next one from being scheduled.
     */
    public void stopDownloadTask() {
        downloadTaskRunning = false;
    }

    //schedule next download task
    private void downloadNext() {
        if (downloadTaskRunning) {
            // The Handler binds to the calling thread's looper, so the next download starts on a
            // later pass of that loop instead of nesting inside the current callback.
            Handler handler = new Handler();
            handler.post( new Runnable() {
                @Override
                public void run() {
                    downloadOneFile();
                } });
        }
    }

    //Download next file in download list
    private void downloadOneFile() {
        // Only when not on wifi and the wifi-only setting is on does the chain stop; it must be
        // started again later.
        if (! app.isWifi() && app.config.getOnly_wifi_download()) {
            downloadTaskRunning = false;
            return;//don't proceed if require download only in wifi.
        }
        //query records last tried more than an hour ago
        final Download currentDownload = app.getDaoSession().getDownloadDao().queryBuilder().
                where(DownloadDao.Properties.Last_try_time.lt(System.currentTimeMillis() - 3600000L)).
                limit(1).unique();
        // Records that failed within the last hour are filtered out by the query, so a null here
        // can also mean every remaining record is waiting out its retry delay.
        if (currentDownload == null) {
            downloadTaskRunning = false;
            return;//All files in download list has been downloaded. Or dead.
        }
        // The local file is named after the item id, so an existing file with that name counts as
        // a finished download.
        File localFile = new File(AppConfig.APPDIR_SONG, currentDownload.getItem_id());
        if (localFile.exists()) {
            Utils.log("KidSongAQuery", "Download already exists:" + currentDownload.getUrl());
            // File already exists, delete the record.
            app.getDaoSession().getDownloadDao().delete(currentDownload);
            // Proceed to next download.
            downloadNext();
        } else {
            Utils.log("KidSongAQuery", "Start download task:" + currentDownload.getName());
            download(currentDownload.getUrl(), localFile, new AjaxCallback<File>() {
                @Override
                public void callback(String url, File file, AjaxStatus status) {
                    if (file != null) {
                        Utils.log("KidSongAQuery", "Download finished:" + url);
                        // Download finished, delete the record.
                        app.getDaoSession().getDownloadDao().delete(currentDownload);
                    } else {
                        Utils.log("KidSongAQuery", "Download failed:"+ url + "\n Reason:" + status.getMessage());
                        //Download failed, keep the record for retry, but set a last download attempt time.
                        currentDownload.setLast_try_time(System.currentTimeMillis());
                        app.getDaoSession().getDownloadDao().update(currentDownload);
                    }
                    //Download next one in list.
                    downloadNext();
                }
            });
        }
    }


    //---LogUploader-----------------
    public void addAndUploadStatistics(String actionID, String relevantID, String setID,String sceneID, String sceneName,String other ) {
        // Each row is one comma-joined string ending with the timestamp in whole seconds and then
        // the extra field; for example, a time of 1234567 ms is stored as 1234.
        app.getDaoSession().getStatisticsDao().insert(new Statistics(null,
                actionID+","+relevantID+","+setID+","+sceneID+","+sceneName+","+System.currentTimeMillis()/1000+","+other));
        // The upload is tried only when the table holds at least 200 rows and no batch is in
        // flight, so the row that crosses the threshold triggers the send.
        if (!uploadingStats && app.getDaoSession().getStatisticsDao().queryBuilder().count() >= ITEM_COUNT_TO_UPLOAD ) {
            uploadingStats = true;
            // Ordering by id takes the oldest 200 rows; this exact list is what gets deleted after
            // success, so rows added meanwhile are kept.
            final List<Statistics> list = app.getDaoSession().getStatisticsDao().queryBuilder()
                    .orderAsc(StatisticsDao.Properties.Id).limit(ITEM_COUNT_TO_UPLOAD).list();
            JSONObject jsonToUpload = new JSONObject();
            try {
                jsonToUpload.put("user_id",app.config.getUserid());
                jsonToUpload.put("software_id","1");
                jsonToUpload.put("action_items",new JSONArray());
                JSONArray actionItems = jsonToUpload.getJSONArray("action_items");
                for (int i = 0; i < list.size() && i<ITEM_COUNT_TO_UPLOAD; i++) {
                    actionItems.put(list.get(i).getAction_items());
                }
                // The JSON file is recreated on every upload so no earlier batch's content
                // remains.
                File file = new File(StorageUtil.getInstance().getBasePath(),"stats.json");
                if (file.exists())
                    file.delete();
                file.createNewFile();
                PrintStream ps = new PrintStream(new FileOutputStream(file));
                ps.print(jsonToUpload.toString());// 往文件里写入字符串
                ps.close();
                // The zip path is built by plain string concatenation of the base path and the
                // file name, and the upload thread later deletes that same path.
                ZipUtil.Compact(file.getAbsolutePath(), StorageUtil.getInstance().getBasePath() + "ks2.z");
                upLoadCallback uc = new upLoadCallback() {
                    @Override
                    public void callback(boolean success) {
                        if (success) {
                            Utils.log("ks2", "upload success");
                            app.getDaoSession().getStatisticsDao().deleteInTx(list);
                        }
                    }
                };

                // The network work runs on its own thread; uploadingStats stays true until that
                // thread finishes.
                new Thread(new uploadRunnable("http://stats-api.example/upload2.php",
                        StorageUtil.getInstance().getBasePath()+"ks2.z", uc)).start();


            } catch (Exception e) {
                e.printStackTrace();
                // Resetting the flag here lets a later insert retry after a failure in building or
                // writing the batch.
                uploadingStats = false;
            }
        }
    }



    public void uploadAttitudeInfo() {
        // Runs on a new thread, so the database load and JSON building stay off the caller's
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject root = new JSONObject();
                    JSONArray at_rcmd = new JSONArray();
                    JSONArray scene_rcmd = new JSONArray();
                    JSONArray tracks = new JSONArray();
                    // The arrays are attached before they are filled; the JSON object keeps a
                    // reference to each, so later puts still show up in root, and tracks is always
                    // sent empty.
                    root.putOpt("at_rcmd", at_rcmd);
                    root.putOpt("scene_rcmd", scene_rcmd);
                    root.putOpt("tracks", tracks);

                    List<Attitude> list = app.getDaoSession().getAttitudeDao().loadAll();
                    if(list.size()>0) {
                        for(Attitude a:list) {
                            JSONObject at_json = new JSONObject();
                            // Scene type 1 rows go to at_rcmd and type 3 rows to scene_rcmd with
                            // the same four fields; rows of any other type are not sent, yet a
                            // successful upload still deletes them along with the rest.
                            if(a.getScenetype() == 1) {
                                at_json.put("rid", a.getRecommend_id());
                                at_json.put("pid", a.getSongid());
                                at_json.put("attd", a.getAttitudetype());
                                at_json.put("side", a.getSceneid());
                                at_rcmd.put(at_json);
                            } else if(a.getScenetype() == 3) {
                                at_json.put("rid", a.getRecommend_id());
                                at_json.put("pid", a.getSongid());
                                at_json.put("attd", a.getAttitudetype());
                                at_json.put("side", a.getSceneid());
                                scene_rcmd.put(at_json);
                            }
                        }
                    }
                    // The whole JSON document is URL-encoded into the query string rather than
                    // sent as a request body.
                    String url = "http://stats-api.example/products.php?op=userattd&user_id="
                            +KidSongApp.getInstance().config.getUserid()+"&str="+URLEncoder.encode(root.toString(), "UTF-8");
                    ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject json, AjaxStatus status) {
                            try {
                                Utils.log("ks2", "upload attitude statis is:"+status.getMessage());
                                // Success requires a JSON reply with an error field equal to 0; a
                                // null reply, a missing field or any other value leaves the rows
                                // for the next call.
                                if (json != null && json.has("error")) {
                                    int error = json.getInt("error");
                                    if (error == 0) {
                                        Utils.log("ks2", "upload attitude is successful");
                                        // Only the rows loaded above are cleared; ones recorded
                                        // since stay for the next upload.
                                        app.getDaoSession().getAttitudeDao().deleteInTx(list);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Posts the zipped statistics as a multipart form using the boundary "****", then reports
     * success through the callback only when the server answers "1" and the zip is deleted.
     */
    class uploadRunnable implements Runnable {
        public uploadRunnable(String u,String p,upLoadCallback ucc) {
            uploadurl = u;
            zipPath = p;
            uc = ucc;
        }
        public String uploadurl;
        public String zipPath;
        public upLoadCallback uc;
        @Override
        public void run() {
            HttpURLConnection con = null;
            try {
                URL u = new URL(uploadurl);
                con = (HttpURLConnection) u.openConnection();
                con.setConnectTimeout(6000);
                con.setUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Connection", "Keep-Alive");
                con.setRequestProperty("Charset", "UTF-8");

                // 很重要： 在分段上传文件且有数据信息要传递的时候，这里一定要是"multipart/form-data"
                con.setRequestProperty("Content-Type", "multipart/form-data;boundary=****");

                // Connect timeout is 6 seconds and read timeout 3 minutes, so a slow server reply
                // is waited for far longer than the connection setup.
                con.setReadTimeout(3 * 60 * 1000);
                con.connect();

                // 提交数据
                DataOutputStream ds = new DataOutputStream(con.getOutputStream());
                // Each multipart part starts with two dashes, the boundary and CRLF; the body
                // closes with the same marker followed by two more dashes.
                String pre = "--****\r\n";
                ds.writeBytes(pre);

                long user_id = app.config.getUserid();
                // A zero user id ends the upload before any form field is written and reports
                // failure; the finally block still disconnects and clears the flag.
                if (user_id == 0) {
                    uc.callback(false);
                    return;
                }
                ds.writeBytes("Content-Disposition: form-data; name=\"user_id\"\r\n\r\n");
                ds.writeBytes(user_id + "\r\n");
                ds.writeBytes(pre);

                ds.writeBytes("Content-Disposition: form-data; name=\"sticket\"\r\n\r\n");
                ds.writeBytes(pre);

                ds.writeBytes("Content-Disposition: form-data; name=\"type\"\r\n\r\n");
                ds.writeBytes("2\r\n");
                ds.writeBytes(pre);

                // The part filename is the full local path of the zip.
                ds.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\""
                        + zipPath + "\"\r\n");
                ds.writeBytes("\r\n");

                // 读取文件
                FileInputStream fIn = new FileInputStream(zipPath);
                int nBuffer = 1024;
                byte[] buffer = new byte[nBuffer];
                int length = -1;
                try {
                    // Copies the zip in 1024-byte chunks until read returns no more bytes.
                    while ((length = fIn.read(buffer)) > 0) {
                        ds.write(buffer, 0, length);
                    }
                } finally {
                    fIn.close();
                }

                ds.writeBytes("\r\n");
                String end = "--****--\r\n";
                ds.writeBytes(end);
                ds.flush();
                ds.close();

                int mRespCode = con.getResponseCode();
                // Only 200 or 206 lead to reading the reply; other codes end quietly without
                // calling the callback.
                if (mRespCode == 200 || mRespCode == 206) {
                    InputStream is = con.getInputStream();
                    String flag = Utils.InputStreamTOString(is, 10);
                    is.close();
                    if (flag.trim().equals("1")) {
                            // 删除压缩包
                            File file = new File(StorageUtil.getInstance().getBasePath()+"ks2.z");
                            // The callback is called only if the zip existed and was deleted, so
                            // the statistics rows are removed only after both the server reply and
                            // the local cleanup succeed.
                            if (file.exists() && file.delete()) {
                                uc.callback(true);
                            }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The connection is let go and the next batch may go, whatever became of this one.
                if (con != null)
                    con.disconnect();
                uploadingStats = false;
            }
        }

    }

    /**
     * Receives the outcome of an upload; the statistics callback acts only on true.
     */
    interface upLoadCallback {
        void callback(boolean success);
    }
}
