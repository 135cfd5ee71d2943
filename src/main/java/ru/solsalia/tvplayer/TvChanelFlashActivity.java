/*
 * Plays one flash TV channel full-screen in a WebView. onCreate picks an HTML player template from
 * raw resources according to a saved preference. It fills the template's placeholders with fixed
 * player URLs and with the "file" and "streamer" extras from the launching intent, keeping the
 * result in htmlflashchanel. The page is loaded in onResume and replaced by a blank page in
 * onPause, so the player runs only while the activity is in the foreground.
 */
package ru.solsalia.tvplayer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TvChanelFlashActivity  extends Activity {
	/**
	 * Filled HTML, built once in onCreate and reloaded on every onResume.
	 */
	String htmlflashchanel = ""; 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        String file = extras.getString("file");
        String streamer = extras.getString("streamer");
        // requestWindowFeature has to be called before setContentView; Android throws if the
        // content is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tv_chanel_flash);
        Context con = getBaseContext();
        
        /*Получить выбор пользователя в настройках*/
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The empty default matches neither check below, which leaves the tv_jwembedder template.
        // A value containing both markers would end with the SWFObject template, because that
        // check runs last.
        String type_swf_object = prefs.getString(getString(R.string.type_swf_object), "");
        Log.e("!!!",type_swf_object);

        /*Вытащить html код из ресурсов*/
        htmlflashchanel = readRawTextFile(con, getResources().getIdentifier("tv_jwembedder", "raw", "ru.solsalia.tvplayer"));
        //"tv_jwembedder" - стандартный код проигрывателя по умолчанию
        
        if(type_swf_object.contains("Simple embed code")) 	{
        htmlflashchanel = readRawTextFile(con, getResources().getIdentifier("tv_simple_embed_code", "raw", "ru.solsalia.tvplayer"));
        }
        
        if(type_swf_object.contains("SWFObject"))  	{
        htmlflashchanel = readRawTextFile(con, getResources().getIdentifier("tv_swfobject", "raw", "ru.solsalia.tvplayer"));
        }    
     /*Пути к файлам flash проигрывателя для обычного встраивания*/
     /*!!!!!Тут лучше подключить свои пути*/
     final String FILE_PATH_PLAYER = "http://tvplayer-files.example/flash/player.swf";  
     final String FILE_PATH_SCRIPT = "http://tvplayer-files.example/flash/jwplayer.js";  
     /*Путь к скрипту flash проигрывателя для SWFObject*/
     final String FILE_PATH_OBJ_SCRIPT = "http://tvplayer-files.example/flash/swfobject.js"; 
     
     
     /*Заменить в тексте строки с константами на пути и параметры канала*/   
     htmlflashchanel  = htmlflashchanel.replaceAll("_FILE_PATH_PLAYER_", FILE_PATH_PLAYER);
     htmlflashchanel  = htmlflashchanel.replaceAll("_FILE_PATH_SCRIPT_", FILE_PATH_SCRIPT);
     htmlflashchanel  = htmlflashchanel.replaceAll("_FILE_PATH_OBJ_SCRIPT_", FILE_PATH_OBJ_SCRIPT);
     htmlflashchanel  = htmlflashchanel.replaceAll("_STREAMER_", streamer);
     // _FILE_ is replaced last because it is a substring of _FILE_PATH_PLAYER_ and the other path
     // placeholders; replacing it first would break them. replaceAll reads the pattern as a regex
     // and the value as a replacement string, where $ and backslash have special meaning.
     htmlflashchanel  = htmlflashchanel.replaceAll("_FILE_", file);
     Log.e("!!!",htmlflashchanel);

     WebView myWebView = (WebView) findViewById(R.id.webViewFlashTvKanal);
     // Plugins and JavaScript are enabled because the substituted paths point the page at a .swf
     // player and .js scripts.
     myWebView.getSettings().setPluginsEnabled(true);
     myWebView.getSettings().setJavaScriptEnabled(true);
     myWebView.getSettings().setUseWideViewPort(true);
     myWebView.setBackgroundColor(Color.parseColor("Black")); 
     myWebView.setVerticalScrollBarEnabled(false); 
     myWebView.setHorizontalScrollBarEnabled(false);
    }
    
    
    /*******************************************************  Получение Html кода из файла ресурсов res/raw/...html */
    public static String readRawTextFile(Context ctx, int resId)
    {
        // Reads the resource line by line and appends '\n' after each line, so the text always
        // ends with a newline. On IOException it returns whatever was read before the error.
        InputStream inputStream = ctx.getResources().openRawResource(resId);
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;
        StringBuilder text = new StringBuilder();
        try {
          while (( line = buffreader.readLine()) != null) {
              text.append(line);
              text.append('\n');
          }
          buffreader.close();
        } catch (IOException e) {
        }
        return text.toString();
    }
    
    
    // Cleaning up by loading empty data - onPause()
    protected void onPause() {
        super.onPause();
	    WebView webview=(WebView) findViewById(R.id.webViewFlashTvKanal);
	    // Loading a blank page unloads the player, so the stream does not keep running while the
	    // activity is paused.
	    webview.loadData(" ", "text/html", "utf-8");
    }

    // Loading whatever - onResume()
    protected void onResume() {
        super.onResume();
        WebView myWebView = (WebView) findViewById(R.id.webViewFlashTvKanal);
        // Runs on every resume, including the first one after onCreate, so the page is rebuilt
        // from the saved HTML each time; the base URL is null.
        myWebView.loadDataWithBaseURL(null, htmlflashchanel, "text/html", "utf-8", null);
    }
    
    
    
}
