/*
 * Decides whether a downloaded code package must be fetched before the game screen opens, then
 * hands over to MainActivity. The update path begins in onRequestPermissionsResult: once all three
 * permission flags are set, doNext fetches a version JSON and reads its codeURL. preloadGame
 * checks for a marker directory derived from that URL. If the marker is missing, a background
 * thread downloads game.zip, unzip extracts it and creates the marker. Progress reaches the UI
 * through the shared totalLength/downLoadLength fields and handler messages. Every path ends in
 * enterGame, which starts MainActivity with preloadPath and finishes this activity.
 */
package com.my.qxzb.gp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.my.qxzb.gp.jni.JniTool;
import com.my.qxzb.gp.util.AsynNetUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends Activity {
    //正式服务器地址
    private final String versionURL = "https://api.game.example/qxzb/version/version.json";
    //发布地址
    private final String releaseURL = "https://files.game.example/version/version.json";
    /**
     * Its directory, turned into a path by getFileDirByUrl, is where a new code package is
     * downloaded and extracted.
     */
    public static String gameUrl = "https://cdn.game.example/app/index3.html";
    //代码包地址
    private String zipUrl;
    /**
     * Root folder on external storage for every downloaded package and marker directory.
     */
    public static String preloadPath = "/sdcard/qxzbH5/";
    private boolean isInternet=false;
    private boolean isStorage=false;
    private boolean isPhoneState=false;
    public static boolean isTest=true;
    private TextView textView;
    /**
     * Written by the download thread and read on the UI thread by handler: totalLength is the HTTP
     * content length, downLoadLength the running byte count.
     */
    private int totalLength;
    private int downLoadLength=0;
    private ProgressBar progressBar;
    /**
     * Live instance, cleared when it is destroyed; any other instance finishes itself in onCreate.
     */
    private static LaunchActivity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before any other work so classes from secondary dex files can load.
        MultiDex.install(this);
        setContentView(getLayout(this, "activity_main"));
        // 防止多开
        if (mActivity != null && !mActivity.equals(LaunchActivity.this)) {
            finish();
            return;
        }

        // The first instance to get here becomes the live one until onDestroy clears it.
        mActivity = LaunchActivity.this;
        progressBar= findViewById(R.id.progressBar);
        textView=findViewById(R.id.download_main_Text);
        isInternet=false;
        isStorage=false;
        // Only the phone-state flag starts as set. onCreate then goes straight to enterGame, so
        // the update check runs only if a permission result with code 1 arrives.
        isPhoneState=true;
        enterGame();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static only when it still points at this instance, so a rejected duplicate
        // cannot wipe the live one.
        if (mActivity == this) {
            mActivity = null;
        }
    }

    //检查版本更新
    private void doNext(){
        // Hides the progress widgets while only the small version file is fetched.
        setUpdateStatus(false);
        AsynNetUtils.get(releaseURL, new AsynNetUtils.Callback() {
            @Override
            public void onResponse(String response) {
                // A null response skips the update and starts the game with the files already on
                // disk.
                if (null == response) {
                    enterGame();
                } else {
                    JSONObject obj=JniTool.stringToJson(response);
                    try {
                        // Without codeURL the game starts with whatever is already on disk.
                        zipUrl= obj.getString("codeURL");
                        preloadGame();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        enterGame();
                    }
                }
            }
        });
    }

    //权限请求
    public void requestPermission(String[] permissions){
        // Request code 1 is the only code onRequestPermissionsResult acts on.
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    private void verifyPermissions(String[] permissions){
        // Sets a flag for each permission named in the array, whatever its grant result; each flag
        // still unset is then requested again, one permission per request.
        for ( String s:permissions ) {
            if(s.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                isStorage=true;
            }
            if(s.equals(Manifest.permission.INTERNET)){
                isInternet=true;
            }
            if(s.equals(Manifest.permission.READ_PHONE_STATE)){
                isPhoneState=true;
            }
        }
        if(!isInternet){
            requestPermission(new String[]{Manifest.permission.INTERNET});
        }
        if(!isStorage){
            requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
        if(!isPhoneState){
            requestPermission(new String[]{Manifest.permission.READ_PHONE_STATE});
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==1) {
            verifyPermissions(permissions);
            // The version check starts only once all three flags are set, possibly over several
            // rounds of results.
            if(isInternet&&isStorage&&isPhoneState)
                doNext();
        }
    }

    private List<String> getDeniedPermissions(String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            // A permission counts as denied when it is not granted, or when the platform says a
            // rationale should be shown.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED||ActivityCompat.shouldShowRequestPermissionRationale(this, permission)){
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }

    private void setUpdateStatus(boolean flag){
        // Looks the views up again so the method also works before the onCreate fields are
        // assigned.
        progressBar=findViewById(R.id.progressBar);
        textView=findViewById(R.id.download_main_Text);
        ImageView barLeft=findViewById(R.id.barLeft);
        ImageView barRight=findViewById(R.id.barRight);
        // INVISIBLE rather than GONE keeps the layout space reserved when the widgets are hidden.
        int status = flag ? View.VISIBLE : View.INVISIBLE;
        progressBar.setVisibility(status);
        textView.setVisibility(status);
        barLeft.setVisibility(status);
        barRight.setVisibility(status);
    }

    public int getLayout(Context context, String resName) {
        // Resolves the layout id by name at runtime; getIdentifier returns 0 when no layout has
        // that name.
        return context.getResources().getIdentifier(resName, "layout", context.getPackageName());
    }

    //代码包更新
    private void preloadGame() {
        // The marker directory is named after the package URL's folder, so a new codeURL gives a
        // new marker and forces a download.
        String resPath = preloadPath + getFileDirByUrl(zipUrl);
        File file = new File(resPath);
        // The marker exists only after an earlier unzip of this same package finished.
        if (file.exists()) {
            Log.d("LaunchActivity", "没有要更新的资源");
            enterGame();
        } else {
            //清除缓存资源目录
            String gamePath = preloadPath+ getFileDirByUrl(gameUrl);
            File dirFile = new File(gamePath);
            if (dirFile.exists()) {
                dirFile.delete();
            }
            // Recreated before downloadGameRes, because the zip is written into this folder.
            dirFile.mkdirs();
            downloadGameRes(gamePath);
            setUpdateStatus(true);
        }
    }

    //下载更新包
    private void downloadGameRes(String gamePath){
        String downLoadPath = gamePath+"game.zip";
        final File downLoadFile = new File(downLoadPath);
        // Removed first because the stream below opens in append mode and would otherwise add to
        // an old file.
        if(downLoadFile.exists())
            downLoadFile.delete();
        Runnable downLoadRunnable = new Runnable() {
            @Override
            public void run() {
                URL url;
                HttpURLConnection connection = null;
                FileOutputStream fileOutputStream = null;
                int byteRead = 0;
                InputStream inputStream = null;
                boolean downLoadResult = false;
                try {
                    url = new URL(zipUrl);
                    Message msg=new Message();
                    connection = (HttpURLConnection) url.openConnection();
                    // Read before the response code is checked; message 0 then sets the progress
                    // bar maximum on the UI thread.
                    totalLength=connection.getContentLength();
                    msg.what=0;
                    handler.sendMessage(msg);
                    // Only HTTP 200 counts as success; any other status leaves downLoadResult
                    // false.
                    if (connection.getResponseCode() == 200) {
                        inputStream = connection.getInputStream();
                        byte[] buffer = new byte[4096];
                        fileOutputStream = new FileOutputStream(downLoadFile,true);
                        while ((byteRead = inputStream.read(buffer)) != -1){
                            // One progress message is posted per buffer read, up to 4096 bytes
                            // each.
                            downLoadLength += byteRead;
                            fileOutputStream.write(buffer, 0, byteRead);
                            Message progressMsg=new Message();
                            progressMsg.what=1;
                            handler.sendMessage(progressMsg);
                        }
                        downLoadResult = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // A failed download starts the game with whatever is already on disk.
                if (downLoadResult) {
                    // Runs on the download thread, so extraction does not block the UI.
                    unzip(downLoadFile);
                } else {
                    enterGame();
                }
            }
        };
        new Thread(downLoadRunnable).start();
    }

    //解压更新包
    private void unzip(File file){
        // Entries are extracted into the folder that holds game.zip, which is the game folder
        // preloadGame prepared.
        String path = file.getParent()+"/";
        try {
            FileInputStream fis = new FileInputStream(file.getAbsolutePath());
            ZipInputStream inZip = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry zipEntry = null;
            while((zipEntry = inZip.getNextEntry()) != null){
                try {
                    byte[] buffer = new byte[4096];
                    String szName = zipEntry.getName();
                    // Removes the game/ prefix: for example, "game/js/a.js" becomes "/js/a.js", so
                    // the file lands at path + "js/a.js". replace changes every occurrence, not
                    // just the first.
                    if (szName.indexOf("game/") != -1)
                        szName = szName.replace("game/", "/");
                    File temp = new File(path + szName);
                    // 跳过解压到目标目录之外的条目
                    String basePath = new File(path).getCanonicalPath();
                    String tempPath = temp.getCanonicalPath();
                    if (!tempPath.equals(basePath) && !tempPath.startsWith(basePath + File.separator)) {
                        continue;
                    }

                    // Names ending in "/" are directory entries: the folder is created and nothing
                    // is copied.
                    if (szName.endsWith("/")) {
                        temp.mkdirs();
                        continue;
                    } else {
                        File parent = new File(temp.getParent());
                        if (!parent.exists()) {
                            parent.mkdirs();
                        }
                    }
                    FileOutputStream fos = new FileOutputStream(temp);
                    BufferedOutputStream bos = new BufferedOutputStream(fos, 4096);
                    int iReadLen = 0;
                    // Reads from the zip stream stop at -1 at the end of the current entry, not at
                    // the end of the archive.
                    while ((iReadLen = inZip.read(buffer, 0, 4096)) != -1) {
                        bos.write(buffer, 0, iReadLen);
                    }
                    bos.flush();
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // One failing entry stops the whole unzip: game.zip stays and no marker is made;
                    // the game starts with what is on disk.
                    enterGame();
                    return;
                }
            }
            inZip.close();
        } catch (Exception e) {
            e.printStackTrace();
            enterGame();
            return;
        }
        // Runs only after every entry was extracted; the marker below is what tells preloadGame to
        // skip this package next time.
        file.delete();// 删除更新包
        // 创建新目录
        String markerPath = preloadPath + getFileDirByUrl(zipUrl);
        File markerDir = new File(markerPath);
        if (!markerDir.exists())
            markerDir.mkdirs();
        enterGame();
    }

    //进入游戏
    private void enterGame(){
        // Called from the network callback and the download thread, so the activity switch is
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
                intent.putExtra("preloadPath",preloadPath);
                startActivity(intent);
                // Finishing removes this screen, so Back from the game does not return to it.
                finish();
            }
        });
    }

    //更新提示
    private Handler handler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler was built on the main thread, so these messages are handled on the UI
            // thread, not on the download thread.
            if(Thread.currentThread().isInterrupted()){
            }else{
                switch (msg.what) {
                    case 0:
                        progressBar.setMax(totalLength);
                        Log.i("文件长度----------->",""+progressBar.getMax());
                        break;
                    case 1:
                            progressBar.setProgress(downLoadLength);
                            // The multiplication uses long so large files do not overflow an int:
                            // for example, 2048 of 8192 bytes gives 204800 / 8192 = 25, shown as
                            // "25%".
                            int per = (int) (downLoadLength * 100L / totalLength);
                            textView.setText(per + "%");
                        break;
                    case 2:
                        Toast.makeText(getApplicationContext(), "下载完成", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }
    };

    private static String getFileDirByUrl(String url) {
        String path = url.substring(0, url.lastIndexOf('/') + 1);
        return path.replaceFirst("://", "/").replace(":", "#0A");
    }
}
