/*
 * Picks one text ad from a settings list that is fetched over HTTP at most every 12 hours and
 * cached in PrefStore, and loads its image from a file cache or the network. refresh does network
 * and file I/O, so bindAsync runs it on the BackgroundRunner worker through ViewBinder.prepare.
 * ViewBinder.applyResult then reads adData and adImage on the main thread. Each settings line
 * holds five comma-separated fields: type, Japanese text, English text, target, and image URL.
 * When no line qualifies, a built-in default ad is used.
 */
package org.garvivo.android.catwhatif.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class TextAd {
    /**
     * Null until refresh runs; afterwards always five entries, either a settings line or the
     * default.
     */
    String[] adData = null;
    /**
     * Null when no image was loaded; ViewBinder then shows a default drawable.
     */
    Bitmap adImage = null;

    /**
     * Returns the trimmed response body, or null when connecting or reading fails.
     */
    private static String fetchSettings(){
        HttpURLConnection httpConnect = null;
        try {
            URL url = new URL("https://ads.example/lite/battery_popup/setting2.txt");
            httpConnect = (HttpURLConnection)url.openConnection();
            httpConnect.setRequestMethod("GET");
            httpConnect.setDoInput(true);
            httpConnect.setDoOutput(true);
            httpConnect.connect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        String content = null;
        try {
            InputStream in = httpConnect.getInputStream();
            // readStream ends every line with a newline, so trim removes the trailing one along
            // with any surrounding whitespace.
            content = readStream(in).trim();
        } catch (IllegalStateException e) {
        } catch (IOException e) {
        }
        return content;
    }

    /**
     * Downloads and decodes the image, then writes it as PNG into the cache directory under
     * fileName. Returns null when the download or decode fails.
     */
    private static Bitmap downloadImage(Context context, String url, String fileName){
        InputStream in = null;
        HttpURLConnection httpConnect = null;
        URL urlObj = null;
        Bitmap bmp = null;
        FileOutputStream out = null;
        try {
            urlObj = new URL(url);
            httpConnect = (HttpURLConnection)urlObj.openConnection();
            httpConnect.setRequestMethod("GET");
            httpConnect.setDoInput(true);
            httpConnect.setDoOutput(true);
            httpConnect.connect();
            in = httpConnect.getInputStream();
            bmp = BitmapFactory.decodeStream(in);
        } catch(Exception e){
            bmp = null;
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        if (bmp != null) {
            File file = new File(getCachedFile(context, fileName));
            // 保存に失敗してもダウンロードした画像はそのまま返す
            try {
                out = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        return bmp;
    }

    /**
     * Also creates the cache directory when it is missing. That lets the later write in
     * downloadImage find its parent directory, so this call must come before downloadImage.
     */
    private static boolean isCached(Context context, String fileName){
        String path = getCacheDirectory(context);
        File dir = new File(path);
        if(!dir.isDirectory()){
            dir.mkdir();
        }
        boolean cached = false;
        File f = new File(getCachedFile(context, fileName));
        if(f.exists()){
            cached = true;
        }
        return cached;
    }

    private static String getCacheDirectory(Context context){
        // For example, the result is <files dir>/interstitial; mkdir in isCached creates only this
        // last level.
        return context.getFilesDir().getAbsolutePath() + "/interstitial";
    }

    private static String getCachedFile(Context context, String fileName){
        return getCacheDirectory(context) + "/" + fileName;
    }

    /**
     * Returns null when the file cannot be opened or its content does not decode as a bitmap.
     */
    private static Bitmap loadCachedImage(Context context, String fileName){
        File file = new File(getCachedFile(context, fileName));
        FileInputStream in = null;
        Bitmap bmp =  null;
        try {
            in = new FileInputStream(file);
            bmp = BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {

        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
        return bmp;
    }

    /**
     * Decodes with the platform default charset and closes the reader after the last line.
     */
    private static String readStream(InputStream in) throws IOException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null)
        {
            sb.append(line + "\n");
        }
        reader.close();
        return sb.toString();
    }


    /**
     * An app counts as installed only if it has a launch intent, so packages without a launcher
     * entry are treated as not installed.
     */
    private static boolean isAppInstalled(Context context, String appId){
        Intent intent =  context.getPackageManager().getLaunchIntentForPackage(appId);
        return intent != null;
    }

    /**
     * The image URL field is empty, so no image is loaded here and any earlier adImage stays as it
     * is.
     */
    private void setDefaultAd(){
        adData = new String[5];
        adData[0] = "url";
        adData[1] = "開発者のアプリ一覧-Ad";
        adData[2] = "[Ad] Developer app list";
        adData[3] = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";

        adData[4] = "";
        Analytics.getInstance().logViewEvent("text_ad", "default");
    }

    private void showAd(Context context, String[] adData, int index){
        this.adData = adData;
        //画像DLおよびキャッシュから画像読込
        String imgUrl = adData[4];
        String[] answer = imgUrl.split("/");
        if(answer != null){
            String fileName = answer[answer.length - 1];
            if(isCached(context, fileName)){
                adImage = loadCachedImage(context, fileName);
            } else {
                adImage = downloadImage(context, this.adData[4], fileName);
            }
        }
        Analytics.getInstance().logViewEvent("text_ad", "index_" + index);
    }

    public void refresh(Context context){
        // The timestamp is written only after a successful fetch, so a failed fetch is retried on
        // the next refresh.
        final long lastInterstitialTime = PrefStore.getInstance().readLong("pref_key_last_interstitial_time",0);
        final long now = System.currentTimeMillis();
        // 12 hours is 43,200,000 ms. Because abs is used, a clock moved backwards by more than
        // that also triggers a fetch.
        if(Math.abs(now - lastInterstitialTime) > 1000L * 60 * 60 * 12){
            String str = fetchSettings();
            if(str != null){
                PrefStore.getInstance().writeLong("pref_key_last_interstitial_time", now);
                PrefStore.getInstance().writeString("pref_key_interstitial_str", str);
            }
        }
        // Until a fetch has succeeded the cached string is empty, the split yields no lines, and
        // the default ad is shown.
        String settingStr = PrefStore.getInstance().readString("pref_key_interstitial_str", "");
        String[] items = TextUtils.split(settingStr, "\n");

        boolean shown = false;
        if(items != null && items.length != 0) {
            for (int i = 0; i < items.length; ++i) {
                String[] content = TextUtils.split(items[i], ",");
                // Lines without exactly five fields are skipped, as are "app" ads whose package is
                // already installed. The first remaining line wins, and its index i is logged.
                if(content != null && content.length == 5) {
                    if(TextUtils.equals(content[0], "app") && isAppInstalled(context, content[3])){
                        continue;
                    }
                    showAd(context, content, i);
                    shown = true;
                    break;
                }
            }
        }
        if(!shown){
            setDefaultAd();
        }
    }
    /**
     * Shorthand for bindAsync that closes the activity when the ad is tapped.
     */
    public void bind(Activity context, final ImageView imageView, final TextView textView){
        bindAsync(context, imageView, textView, true);
    }
    /**
     * Returns at once; the views are filled later on the main thread after refresh finishes on the
     * worker.
     */
    public void bindAsync(final Activity activity, final ImageView imageView, final TextView textView, final boolean finishOnClick){
        BackgroundRunner.runInBackground(new ViewBinder(this, activity, imageView, textView, finishOnClick));
    }
}
