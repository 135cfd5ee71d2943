package ru.solsalia.tvplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.XmlResourceParser;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class RadioActivity extends Activity implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, SeekBar.OnSeekBarChangeListener {
	MediaPlayer mediaPlayer;
	SeekBar mSeekBar;
	ProgressDialog mProgressDialog; 
	private Handler mHandler;
	private final static String NAMERADIOCHANEL = "nameradiochanel";	
	private ArrayList<HashMap<String, Object>> myRadioList;
	private ArrayList<HashMap<String, Object>> myRadioChanels;
	// Множества жанров, форматированные для вывода списка
	String[] radio_styles_eng={"all", "child", "djaz", "classic", "club", "music", "news", "retro", "rock", "rap", "sport", "shanson", "humor"};
	/**
	 * Must match radio_styles_eng by index, because the dialog passes the chosen index into
	 * radio_styles_eng.
	 */
	String[] radio_styles_rus={"Все", "Детское", "Джаз", "Классика", "Клубный", "Музыка", "Новости", "Ретро", "Рок", "Рэп", "Спорт", "Шансон", "Юмор"};		
	// Массивы для хранения списков радиостанций всех жанров
	String[] radiochanelliststyle=new String[200]; //массив жанров
	String[] radiochanellistname=new String[200]; //массив названий
	String[] radiochanellistadres=new String[200]; //массив адресов
	int count=0; //переменная-счётчик доступных каналов
	int MAX_BUFFERING_UPDATES_AT_PREPARING_STATE=15; //максимальное количество загрузочных обновлений потока при начальной подготовке
	int onBufferingUpdateCount=0;
	int chanelplaynowid=0;
	String chanelplaynowname; //название выбранной станции, не зависит от смены жанра
	String chanelplaynowadres; //адрес выбранной станции
	String radio_start_style="all";
	private Runnable runradio = new Runnable() { //отложенный запуск выбранной радиостанции
		public void run() {
				PlayRadioChanel(chanelplaynowid);				
		}		
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radio_main);

		// Parsing must run before ShowRadioChanelList, which reads count and the name array that
		// parsing fills.
		ParsingRadioXML(radio_start_style); //первый запуск раскладки с жанром по-умолчанию
		ShowRadioChanelList(); //задействуем вспомогательные функции отображения списка радиостанций
		
		mSeekBar = (SeekBar)findViewById(R.id.seekBar);
        mSeekBar.setOnSeekBarChangeListener(this);
        TextView textZagolovokVolume = (TextView)findViewById(R.id.textVolume);
        textZagolovokVolume.setText("Громкость: "+String.valueOf(mSeekBar.getProgress()));
        TextView textZagolovokNowPlaying = (TextView)findViewById(R.id.textNowPlaing);
        textZagolovokNowPlaying.setText("Сейчас играет: - ");
	}
	
	//Метод: читаем текстовый raw-ресурс
	public static String readRawTextFile(Context ctx, int resId)
	{
		InputStream inputStream = ctx.getResources().openRawResource(resId);

		InputStreamReader inputreader = new InputStreamReader(inputStream);
		BufferedReader buffreader = new BufferedReader(inputreader);
		String line;
		StringBuilder text = new StringBuilder();

		try {
			// Every line, including the last, gets a trailing newline. A read error returns
			// whatever text was read before it.
			while (( line = buffreader.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
			buffreader.close();
		} catch (IOException e) {
		}
		return text.toString();
	}
	//Вспомогательные функции отображения списков радиостанций
	public void ShowRadioChanelList(){
            /*  Создаем экземпляр ListView*/
			ListView listView = (ListView)findViewById(R.id.listChanelsRadio);
		    /* Создаем коллекцию для ListView*/
		    myRadioChanels = new ArrayList<HashMap<String, Object>>();
	    	HashMap<String, Object> hm;	
		    // Заполняем коллекцию для ListView
		    for (int i=0; i<=count; i++) {
		      hm = new HashMap<String, Object>();
		      hm.put(NAMERADIOCHANEL, radiochanellistname[i]);
		      myRadioChanels.add(hm);
		    }
		    
		    SimpleAdapter adapter = new SimpleAdapter(this, myRadioChanels, R.layout.radio_list,
		    	      new String[] { NAMERADIOCHANEL },
		    	      new int[] { R.id.text1 });
	
		    // Присваиваем адаптер списку ListView
		    listView.setAdapter(adapter);
		    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    	
			      public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
			    	  // Stored before posting, because runradio reads chanelplaynowid only when it
			    	  // fires 5 s later.
			    	  chanelplaynowid=position;
			    	  chanelplaynowname=radiochanellistname[position];
			    	  chanelplaynowadres=radiochanellistadres[position];
			    	  // The dialog stays up until onPrepared, onError, onBufferingUpdate or the
			    	  // exception path in PlayRadioChanel dismisses it.
			    	  mProgressDialog = ProgressDialog.show(RadioActivity.this, "", "Буфферизация...");
			    	  mHandler = new Handler();
					  mHandler.removeCallbacks(runradio);
					  mHandler.postDelayed(runradio, 5000);			    	
			      }
		    });
	}
	
	/**
	 * v is the position picked in the list; the address is the one remembered when it was picked,
	 * because a genre change refills the arrays.
	 */
	public void PlayRadioChanel(int v) { //функция запуска радиостанции, вызывается Handler-ом
		// Releasing the previous player first keeps at most one stream open.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}  
		
		try {

			onBufferingUpdateCount = 0;
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(RadioActivity.this,
					Uri.parse(chanelplaynowadres));
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnBufferingUpdateListener(this);
			// Preparing asynchronously keeps the UI thread free. Playback starts in onPrepared.
			mediaPlayer.prepareAsync();
			// Thread will call onPrepared method when ready
			} catch (Exception e) {
				// Reached for failures such as an unreadable or illegal address in setDataSource. It closes
				// the dialog so the screen is not left blocked.
				Toast.makeText(this, "Ошибка воспроизведения", Toast.LENGTH_LONG).show();
				mProgressDialog.dismiss();
				TextView textZagolovokNowPlaying = (TextView)findViewById(R.id.textNowPlaing);
		        textZagolovokNowPlaying.setText("Сейчас играет: - ");
			}

	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		onBufferingUpdateCount++;
		if (mediaPlayer.isPlaying() == false && onBufferingUpdateCount > MAX_BUFFERING_UPDATES_AT_PREPARING_STATE) {
			Toast.makeText(this, "Error buffering", Toast.LENGTH_LONG).show();
			mediaPlayer.reset();
			mProgressDialog.dismiss();
			}
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// Maps the seek bar position to MediaPlayer's 0.0 to 1.0 range. For example, progress 50
		// gives 0.5f.
		final float volume=(float)mSeekBar.getProgress()/100;
		mediaPlayer.setVolume(volume, volume);
		mediaPlayer.start();
		mProgressDialog.dismiss();
		TextView textZagolovokNowPlaying = (TextView)findViewById(R.id.textNowPlaing);
        textZagolovokNowPlaying.setText("Сейчас играет: "+chanelplaynowname);
	}

	@Override
	public void onProgressChanged(SeekBar s, int i, boolean b) {
		final float volume=(float)i/100;
		if (mediaPlayer != null) mediaPlayer.setVolume(volume, volume);
		TextView textZagolovokVolume = (TextView)findViewById(R.id.textVolume);
        textZagolovokVolume.setText("Громкость: "+String.valueOf(mSeekBar.getProgress()));
	}

	@Override
	public void onStartTrackingTouch(SeekBar s) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar s) {
	}
	

	// Метод: парсинга XML
	public void ParsingRadioXML(String style) {
		count = 0;
		try {
		XmlResourceParser xrp = getResources()
		.getXml(R.xml.xml_chanels_radio_list);
		while (xrp.getEventType() != XmlPullParser.END_DOCUMENT) {
		if (xrp.getEventType() == XmlPullParser.START_TAG) {
			
			if (xrp.getName().equals(
				    "chanel")) { 
				if (style=="all") //если для сортировки выбрано "все", то берём всё без разбора
				{
					// Attributes are read by position, so each chanel element must list genre,
					// name and address in that order.
					radiochanelliststyle[count] = xrp.getAttributeValue(0);
					radiochanellistname[count] = xrp.getAttributeValue(1);
					radiochanellistadres[count] = xrp.getAttributeValue(2);
					count++;
				}
				else if (style.compareTo(xrp.getAttributeValue(0))==0) //отбираем в список только каналы определённого жанра
				{
					radiochanelliststyle[count] = xrp.getAttributeValue(0);
					radiochanellistname[count] = xrp.getAttributeValue(1);
					radiochanellistadres[count] = xrp.getAttributeValue(2);
					count++;
				}
			} 
		  }
		  xrp.next();
		 }
		xrp.close();
		} catch (Throwable t) {
		 Toast.makeText(this, "Ошибка при загрузке XML-документа: " + t.toString(),
		 Toast.LENGTH_LONG).show();
		}
		// After this, count is the index of the last stored station, not the total. For example, 3
		// matching stations leave count at 2, and the heading shows 3. No match leaves count at
		// -1, which gives an empty list.
		count--;
		TextView textZagolovok1 = (TextView) findViewById(R.id.textZagolovokRadio);
		textZagolovok1.setText("Станций в выбранном жанре: "+String.valueOf(count+1));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mHandler != null) mHandler.removeCallbacks(runradio);
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}  
			
	}

	// Обработчик нажатий на кнопки 
	public void onStyleButtonRadio_Click(View v) {
		switch (v.getId()) {
		case R.id.style_button_radio:
			ShowStyleRadioAlertDialog(); //вызываем Alert диалог
			break;
		default:
			break;
		}
	}	
	
	public void onPlayStopButton_Click(View v) {
		switch (v.getId()) {		
		case R.id.play_stop_button:			
			if (mediaPlayer != null) //если у нас что-то уже играет, то только стопаем
			{
				// The player is released, not paused, so the next press rebuilds it from
				// the station picked last.
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
				TextView textZagolovokNowPlaying = (TextView)findViewById(R.id.textNowPlaing);
		        textZagolovokNowPlaying.setText("Сейчас играет: "+chanelplaynowname+" (пауза)");
			}
			else //если ничего, то запускаем тот канал, который был последним выбран
			{
				if (chanelplaynowadres == null) { //станция ещё не выбрана: берём первую в списке
					chanelplaynowname=radiochanellistname[chanelplaynowid];
					chanelplaynowadres=radiochanellistadres[chanelplaynowid];
				}
				mProgressDialog = ProgressDialog.show(this, "", "Буфферизация...");
		    	mHandler = new Handler();
				mHandler.removeCallbacks(runradio);
				// Resuming uses a 500 ms delay, shorter than the 5 s used after picking a station.
				mHandler.postDelayed(runradio, 500);
			}
			break;		
		default:
			break;
		}
	}

	public void ShowStyleRadioAlertDialog(){
		
		new AlertDialog.Builder(this)
        .setTitle(R.string.radio_choose_title)
        .setItems(radio_styles_rus, new DialogInterface.OnClickListener() { //обработчик выбора жанра
            @Override
            public void onClick(DialogInterface dialoginterface, int i) {
            	ShowSortChanelsRadio(i);
                
            }
        })
             
        .show();		
	}

	
private void ShowSortChanelsRadio(int i) { 
	// Changing the genre reparses the XML and rebuilds the list, but it does not stop the station
	// now playing.
	radio_start_style=radio_styles_eng[i];
	ParsingRadioXML(radio_start_style);
	ShowRadioChanelList();
	}
@Override
public boolean onError(MediaPlayer mp, int what, int extra) {
	Log.e("TAG", "onError--->"+"   what:"+what+"    extra:"+extra);
	if (mediaPlayer!= null)
	{
		
		mediaPlayer.reset();
		mediaPlayer.release();
		mediaPlayer = null;
		
	}
	mProgressDialog.dismiss();

	Toast.makeText(getApplicationContext(), "Ошибка воспроизведения потока", Toast.LENGTH_SHORT).show();

	// Returning false tells MediaPlayer the error was not handled. The player has already been
	// released here.
	return false;
}


}
