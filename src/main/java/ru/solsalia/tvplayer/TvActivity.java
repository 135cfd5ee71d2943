/*
 * Lists TV channels read from an XML resource, filtered by a genre chosen in a dialog, and opens
 * the channel the user taps. Channel data lives in six parallel 200-slot arrays that share an
 * index. ParsingTvXML fills the arrays and sets count, ShowTvChanelList turns slots 0..count into
 * list rows, and ShowTvChanel reads the same slot for the tapped row. Picking a genre reparses and
 * then rebuilds the list, so those two calls must run in that order.
 */
package ru.solsalia.tvplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class TvActivity extends Activity 
{

		//Стили тв на 2-х языках
	 String[] tv_styles_eng = { // массив стилей англ
		        "all", "music", "fun", "city", "sport", "shop", "hobby", "moda",
		        "social", "child", "film", "nature", "other" };
		 
	 /**
	  * Must keep the same order and length (13) as tv_styles_eng: the dialog shows these labels,
	  * and ShowSortChanelsTv uses the tapped index to pick the English style. For example, index 4
	  * "Спорт" maps to "sport".
	  */
	 String[] tv_styles_rus = { // массив стилей русс
		        "Все",
		        "Музыка",
		        "Развлекательные каналы",
		        "Каналы городов РФ",
		        "Спорт",
		        "Магазин",
		        "Увлечения",
		        "Мода",
		        "Общественные", 
		        "Детские",
		        "Фильмы",
		        "Природа",
		        "Разное" };
	 
	 
	 /**
	  * Parallel arrays: slot i of each holds one field of the i-th matching channel. The fields
	  * come from attributes 0 to 5 of its chanel tag, in the order style, name, description,
	  * address, file, icon.
	  */
	 String[] tvchanelliststyle = new String[200];
	 String[] tvchanellistname = new String[200];
	 String[] tvchanellistdescription = new String[200];
	 String[] tvchanellistadres = new String[200];
	 String[] tvchanellistfile = new String[200];
	 String[] tvchanellistico = new String[200];
	 
	
	 /**
	  * After parsing, count is the index of the last filled slot, not the number of channels, so
	  * it is -1 when nothing matched.
	  */
	 int count = 0; 
	 /**
	  * Keys shared by each row map and the SimpleAdapter "from" array below.
	  */
	 private static final String NAMETVCHANEL = "nametvchanel";
	 private static final String DESCRIPTTVCHANEL = "descripttvchanel";
	 private static final String ICONTVCHANEL = "icontvchanel";
	 /**
	  * Genre currently shown; "all" takes the branch that skips filtering.
	  */
	 String tv_start_style = "all";
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_main);
       
        // Parsing has to finish first because ShowTvChanelList reads the arrays and count it
        // leaves behind.
        ParsingTvXML(tv_start_style); // Парсим XML
        ShowTvChanelList();
    }
	
	
	 /**
	  * Row data for the adapter, replaced with a new list on every call to ShowTvChanelList.
	  */
	 private ArrayList<HashMap<String, Object>> myTvChanels;
	
	  public void ShowTvChanelList() {
	    	ListView listView =(ListView)findViewById(R.id.listChanelsTv);
	        // коллекция для каналов
	    	myTvChanels = new ArrayList<HashMap<String, Object>>();
	        
	    	// Inclusive bound because count is the last index; when count is -1 the loop adds no
	    	// rows.
	    	for (int i = 0; i <= count; i++) {
	        // создаем коллекцию для коллекции элементов
	        	HashMap<String, Object> hm = new HashMap<String, Object>();
	        	// заполняем список атрибутов для каждого элемента			  	
				hm.put(NAMETVCHANEL, tvchanellistname[i]); 
	            hm.put(DESCRIPTTVCHANEL, tvchanellistdescription[i]); 
	            // The icon attribute is a drawable resource name resolved at run time;
	            // getIdentifier returns 0 when no such drawable exists, which selects the
	            // about_ico fallback.
	            int resID = getResources().getIdentifier(tvchanellistico[i], "drawable", getPackageName());
	            if(resID != 0){ hm.put(ICONTVCHANEL, resID); }
	            else hm.put(ICONTVCHANEL, R.drawable.about_ico);
	            myTvChanels.add(hm);
	        }
	    	
	    	// SimpleAdapter binds each key to the view at the same position: name to text1,
	    	// description to text2, drawable id to img.
	    	SimpleAdapter adapter = new SimpleAdapter(this, myTvChanels, R.layout.tv_list,  
	        
	    	// массив имен атрибутов, из которых берутся данные
			new String[] { NAMETVCHANEL, DESCRIPTTVCHANEL, ICONTVCHANEL },  
			// массив ID View-компонентов, в которые вставляются данные
			new int[] { R.id.text1, R.id.text2, R.id.img });
				       		
	        // Присвоение адаптера списку
	    	listView.setAdapter(adapter);
	    	listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    			public void onItemClick(AdapterView<?> parent, View itemClicked,
	    					int position, long id) {
	    						// The row position equals the array slot, because rows were added
	    						// in slot order starting at 0.
	    						ShowTvChanel(position);
	    					}
	    					});
	    	}
	
    
    
	  
    /*-------------------------------------- Парсинг XML ----------------------------*/
    public void ParsingTvXML(String style) {
    // Reset so each parse overwrites slots from 0; older entries past the new count stay in the
    // arrays but are never shown.
    count = 0;
    	try 
    	{    		
        // Walks the pull-parser events one at a time; only START_TAG events named chanel store
        // data.
        XmlResourceParser parser = getResources().getXml(R.xml.xml_chanels_tv_list);
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) 
        {
            if (parser.getEventType() == XmlPullParser.START_TAG) 
            	{
            	if (parser.getName().equals("chanel")) 
            		{
                   // Both branches store the same six attributes; the filtering branch stores them
                   // only when attribute 0 equals the requested style exactly.
                   if (style == "all") // параметр Все-> сразу записываем    	
                   {
	            	tvchanelliststyle[count] =  parser.getAttributeValue(0);
	                tvchanellistname[count] =  parser.getAttributeValue(1);
	                tvchanellistdescription[count] =  parser.getAttributeValue(2);
	                tvchanellistadres[count] =  parser.getAttributeValue(3);
	                tvchanellistfile[count] =  parser.getAttributeValue(4);
	                tvchanellistico[count] =  parser.getAttributeValue(5);
	                count = count + 1; 
                    }
                   else // иначе параметр не Все записываем если соответствует стилю 
                    {
                	  if (style.compareTo(parser.getAttributeValue(0)) == 0)
	                    	{
                		    tvchanelliststyle[count] =  parser.getAttributeValue(0); 
			                tvchanellistname[count] =  parser.getAttributeValue(1); 
			                tvchanellistdescription[count] =  parser.getAttributeValue(2); 
			                tvchanellistadres[count] =  parser.getAttributeValue(3);
			                tvchanellistfile[count] =  parser.getAttributeValue(4); 
			                tvchanellistico[count] =  parser.getAttributeValue(5);  
			                count = count + 1;
	                    	}
                   	  }
            	   }
                }
            parser.next();
        }
        parser.close();
    }
    catch (Throwable t) 
    {
        // On any failure a toast shows the error; slots filled before the failure are kept, and
        // count is still adjusted below.
        Toast.makeText(this, "Ошибка при загрузке XML-документа: " + t.toString(), Toast.LENGTH_LONG).show();
    }
    
    // Example: three matches leave count at 3, this makes it 2, and the header below shows 2+1 =
    // 3.
    count = count - 1;	// теперь count - индекс последнего канала
    TextView textZagolovok1=(TextView)findViewById(R.id.textZagolovokTv);
    textZagolovok1.setText( "Каналов в выбранном жанре: " + String.valueOf(count+1));
    } 
    
    
    
    //---------------------------------------------   ShowTvChanel
    public void ShowTvChanel(int position) {
    	
    	// A file value of "_url_" marks a channel without a flash stream, whose address is opened
    	// as a URI by whatever handles ACTION_VIEW. Otherwise file and address go as the "file"
    	// and "streamer" extras to TvChanelFlashActivity, which puts them into its player HTML.
    	if(tvchanellistfile[position].compareTo("_url_") != 0)
        {        	
            //TV Chanel via FlashActivity
        	Intent i = new Intent();
            i.putExtra("file", tvchanellistfile[position]);
            i.putExtra("streamer", tvchanellistadres[position]);
            i.setClass(this, TvChanelFlashActivity.class);
            startActivity(i);
        }
        else
        {
            //All other Chanel to Browser (IntentActivity)
    	    Intent i = new Intent(Intent.ACTION_VIEW);
    	    i.setData(Uri.parse(tvchanellistadres[position] ));
    	    startActivity(i);
        }

    } 
    
    
    
    
    
    //-----------------------------------------------------------------------------  Кнопка Стиль
    public void onStyleButtonTv_Click(View v) {
    	  // Acts only when the tapped view is the style button.
    	  switch(v.getId()){
    	    case R.id.style_button_tv:
    	    	ShowStyleTvAlertDialog();
          	    break;
                 } 
    } 
    
    
    public void ShowStyleTvAlertDialog()
	{			
		 new AlertDialog.Builder(this)
	        .setTitle(R.string.tv_choose_title)
	        .setItems(tv_styles_rus, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                // which is the position in tv_styles_rus, the same index used in
	                // tv_styles_eng.
	                ShowSortChanelsTv(which);
	            }
	        })
	        .show();
	}  
	
    
	 public void onSecondForm_Click(View v) 
	 {
		 
     }
    
	 
	 
    private void ShowSortChanelsTv(int index)
	{
    	
    	// Stored before reparsing so tv_start_style always names the genre on screen.
    	tv_start_style = tv_styles_eng[index];
    	ParsingTvXML(tv_start_style);
        ShowTvChanelList(); 	 
	}     
 	

    @Override
    protected void onResume() {
        
        super.onResume();        
    }
}
