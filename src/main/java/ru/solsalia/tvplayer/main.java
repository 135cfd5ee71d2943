/*
 * Start screen of the app. On creation it copies three bundled asset files into the app's data
 * directory. It then routes taps: the TV and radio buttons open their activities, settings opens
 * Prefs, and favorites only shows a toast. The options menu offers about and quit.
 */
package ru.solsalia.tvplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class main extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		//Извлечь flash pro player из папки assets
		restoreFromAssets("player.swf"); 
		restoreFromAssets("jwplayer.js"); 
		restoreFromAssets("pic1.jpg"); 
		
		}
	
	
	/*****************   Извлечение файлов из папки assets приложения для встраивания flash проигрывателей  **************/
	private void restoreFromAssets(String assets_filename) {
		AssetManager assetManager = getAssets();

		InputStream in = null;
		OutputStream out = null;
		try {
			final String PACKAGE_NAME = getPackageName();
			// With the package name this gives //data//data//<package>//; the file system treats
			// repeated slashes as one, so each asset lands in /data/data/<package>/ under its own
			// name.
			final String FILE_PATH = String.format("//data//data//%s//",
					PACKAGE_NAME);// путь куда будут записываться файлы из
									// папки assets
			in = assetManager.open(assets_filename); // from assets
			// FileOutputStream truncates an existing file, so every launch rewrites the copies.
			out = new FileOutputStream(FILE_PATH + assets_filename);

			byte[] inputBuffer = new byte[1000];
			int count = 0;
			// read returns -1 at end of stream; count is the number of bytes in this chunk, at
			// most 1000, and only those bytes are written.
			while ((count = in.read(inputBuffer)) > 0) {
				out.write(inputBuffer, 0, count);
			}
			in.close();
			out.flush();
			out.close();
		} catch (Exception e) {
			// A failure such as a missing asset is logged here, and the remaining copies in
			// onCreate still run because each call has its own try.
			Log.e("tag", e.getMessage());
			e.printStackTrace();

		}
	} 

/********************************************* Меню ********************************************/	
	//Отображение кнопок меню взяты из res/menu/icon_menu.xml
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.icon_menu, menu);
		// Returning true makes the inflated menu appear.
		return true;
	}
	
	//Функция выхода из приложения
	private void quit() {
		// finish closes only this start screen; other activities on the back stack are not closed
		// here.
		finish();
	}

	
	//Функция вывода инфо о программе
	public void about() {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

	       final String aboutText = "Online TV Radio Player программа для просмотра российских и украинских онлайн телеканалов\nи прослушивания радиостанций, вещающих онлайн.\nДля просмотра телевизионных каналов необходим Adobe Flash Player. \nг. Слободской 2012 tvdev";
		   
		   
		alertbox.setMessage(aboutText);
		alertbox.setPositiveButton("ОК",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// только закрыть диалог
					}
				});
		alertbox.show(); // показать alertdialog
	}

	
	//Функция обрабатывает выбранный пункт меню вызывает нужную функцию
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items handled here return true; any other id is passed to the superclass, whose result
		// is returned.
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.quit:
			quit();
			break;
		case R.id.about:
			about();
			break;
		
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	/**********************************************************************************************/
	
	
	
	/********************************************* Главные кнопки ********************************************/
	public void onTvButton_Click(View v) 
	 {
	    	  // The handler is attached from the layout; the switch on the view id means only the
	    	  // TV button starts TvActivity.
	    	  switch(v.getId())
	    	  {
	    	  
	    	    case R.id.TvButton:
	    	    	Intent i = new Intent();
	                i.setClass(this, TvActivity.class);
	                startActivity(i);
	          	    break;
	            
	       
	                 } 
	   } 
	
	
	 public void onRadioButton_Click(View v) 
	 {
	    	  // Same pattern as the TV handler: only the radio button's id starts RadioActivity.
	    	  switch(v.getId())
	    	  {
	    	  
	    	    case R.id.RadioButton:
	    	    	Intent i = new Intent();
	                i.setClass(this, RadioActivity.class);
	                startActivity(i);
	          	    break;
	            
	     
	                 } 
	   } 
	 
	 
	 public void onFavoriteButton_Click(View v) 
	 {
		 Toast.makeText(this, "Здесь скоро будет список избранных каналов", Toast.LENGTH_SHORT).show();
     }
	 
	 
	 public void onSettingButton_Click(View v) 
	 {
		 // Explicit intent to the Prefs activity, which edits the settings TvChanelFlashActivity
		 // reads when choosing its player template.
		 Intent i = new Intent(main.this, Prefs.class);
	     startActivity(i);
     }
	
	
	 /********************************************************************************************/
	
}
