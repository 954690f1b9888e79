/*
 * Builds the weather screen: a swipeable view flow of weather stickers and an image with the
 * temperature, description, location and date drawn on it. The constructor sets up the image
 * loader and the view flow, then starts a location-based weather request behind a progress dialog.
 * Each async task reports to the context as its Observer, and its results come back through
 * update(), which carries the chain forward: weather data, an optional location lookup, the
 * category list, each category's image list, then local, bundled or downloaded images. The
 * weather, the adapter and the dialog are shared by all the steps. setDisplayWidth must be called
 * before images arrive, since the font sizes scale from it.
 */
package com.velnevex.emoticondiyandroid.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.velnevex.emoticondiyandroid.Constants;
import com.velnevex.emoticondiyandroid.R;
import com.velnevex.emoticondiyandroid.async.DownloadImgFromWeb;
import com.velnevex.emoticondiyandroid.async.GetLocationTask;
import com.velnevex.emoticondiyandroid.async.GetWeatherDataTask;
import com.velnevex.emoticondiyandroid.async.LoadEmoCategoryImgListTask;
import com.velnevex.emoticondiyandroid.async.LoadEmoCategoryListTask;
import com.velnevex.emoticondiyandroid.dataobject.EmoticonCategory;
import com.velnevex.emoticondiyandroid.dataobject.EmoticonImg;
import com.velnevex.emoticondiyandroid.dataobject.Weather;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class WeatherHandler{
		
	private Context context;
	private WeatherImgAdapter weatherImgAdapter;		
    /**
     * Set only when the weather data arrives; the later steps and showWeatherInfo read it, so they
     * rely on that step coming first.
     */
    private Weather weather;
    ViewFlow viewFlow;
    /**
     * Created in initWeather but shown only when a location is available; dismissed once an image
     * is ready.
     */
    private ProgressDialog dialog;

	private int displayWidth;	//the width of the screen, used to scale the font sizes
	private int displayHeight;	//the height of the screen

	DisplayImageOptions imgLoaderOptions;
	
	 
	/**
	 * The context is cast to Activity for its views and to Observer for the tasks, so it must be
	 * both. initViewFlow runs before initWeather so the adapter exists before any result can reach
	 * it.
	 */
	public WeatherHandler(Context context){		
		this.context = context;

		imgLoaderOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
			
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
		// Configures the process-wide ImageLoader singleton from this context.
		ImageLoader.getInstance().init(config);

		initViewFlow();
		initWeather();

	}

	
	/**
	 * The weather category type is the task's only argument; its result comes back as
	 * DOWNLOAD_CAT_LIST_FINISH.
	 */
	private void downloadWeatherImg(String weatherType){
		LoadEmoCategoryListTask task = new LoadEmoCategoryListTask((Observer)context,context);
		task.execute(weatherType);			
	}
	
	private void initViewFlow() { 
		weatherImgAdapter = new WeatherImgAdapter(context);	
		// Needs the Activity's layout to contain the viewflow and viewflowindic views.
		viewFlow = ((Activity) context).findViewById(R.id.viewflow);
		
		// Starts the flow at the first page.
		viewFlow.setAdapter(weatherImgAdapter,0);
		   
		CircleFlowIndicator indic = ((Activity) context).findViewById(R.id.viewflowindic); 
		viewFlow.setFlowIndicator(indic); 

    } 
	
	private void initWeather(){

		   dialog = new ProgressDialog(context);
		   
		   // Without a location nothing is requested, so the rest of the chain depends on this
		   // check.
		   GPSTracker gps = new GPSTracker(context);
		   
		   if(gps.canGetLocation()){
			   double latitude = gps.getLatitude();
			   double longitude = gps.getLongitude();
			   
			   // The location name is looked up once here and passed to the weather task as its
			   // third argument.
			   String locationName = gps.getLocationName(context, Locale.getDefault(), latitude,longitude);
			 
			   GetWeatherDataTask weatherTask = new GetWeatherDataTask((Observer)context,context);
			   // Coordinates go as strings; the result comes back through update() as
			   // GET_WEATHER_DATA_FINISH.
			   weatherTask.execute(Double.toString(latitude),Double.toString(longitude),locationName);
			   
			  	dialog.setCanceledOnTouchOutside(false);
				// Touching outside is ignored, but cancelling the dialog, as with Back, closes the
				// whole Activity.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface arg0) {
						((Activity) context).finish();
					}
				});
				dialog.show();	
			   
		   }else{
		   		// No dialog and no request in this branch, so the screen waits on the settings
		   		// prompt.
		   		gps.showSettingsAlert();
		   }
		   
	}
	
	/**
	 * Copies the weather values into the shared Utils fields before the null check, so they are
	 * updated even when no bitmap is drawn. It then draws onto a same-size copy of the sticker and
	 * shows it in weather_text; it is called once per available image, so the last one wins.
	 */
	private void showWeatherInfo(Bitmap text){
		Utils.weatherDegree = weather.getWeatherDegree();
		Utils.weatherDesc = weather.getWeatherDesc();
		Utils.weatherLocation = weather.getLocation();	
		// An image file that does not decode leaves the combo image as it is.
		if(text == null){
			return;
		}
		
		String degree = weather.getWeatherDegree()+"°C";	
		
		Bitmap luckBitmap = Bitmap.createBitmap(text.getWidth(), text.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas comboImage = new Canvas(luckBitmap);
		ImageView weatherText = (ImageView) ((Activity) context).findViewById(R.id.weather_text);	
		
		// Both text budgets below are measured from this 40 % offset, in the units that dpFromPx
		// returns.
		int luckStartX = (int) (Utils.dpFromPx(context, text.getWidth())  * 0.4f);
		
		
		//font size of degree
		Paint degreePaint = new Paint();
		// Scales from a 480-wide screen: a displayWidth of 720 gives 100 × 1.5 = 150.
		float degreeFontSize = 100f * (displayWidth/480f);    		
		degreePaint.setTextSize(degreeFontSize);
		degreePaint.setColor(Color.WHITE);
		Rect degreeTextResult = new Rect();
		degreePaint.getTextBounds(degree,0,degree.length(),degreeTextResult);

		
		//font size of desc
		Paint descPaint = new Paint();
		float descFontSize = 50f * (displayWidth/480f);    		
		descPaint.setTextSize(descFontSize);
		descPaint.setColor(Color.WHITE);
		Rect descTextResult = new Rect();
		// The description may use the width that remains right of the 40 % line.
		int descTextMaxWidth = (int) (Utils.dpFromPx(context, text.getWidth())  - luckStartX);
		descPaint.getTextBounds(weather.getWeatherDesc(),0,weather.getWeatherDesc().length(),descTextResult);
		
	    //shrink the font until the text fits
	    if(Utils.dpFromPx(context, descTextResult.width()) >= descTextMaxWidth){
            // The size shrinks by 2 per pass until the text fits or the size is 15 or below.
            do{
            		// A start of 75 (displayWidth 720) shrinks through 73, 71 and on down to 15 at
            		// most, stopping as soon as the text fits. A start of 15 or less runs the body
            		// once without changing the size.
            		if(descFontSize > 15f){
            			descFontSize = descFontSize - 2f;
            		}
            		descPaint.setTextSize(descFontSize);
            		descPaint.getTextBounds(weather.getWeatherDesc(),0,weather.getWeatherDesc().length(),descTextResult);
            }while(descFontSize > 15f && Utils.dpFromPx(context, descTextResult.width()) >= descTextMaxWidth);
            
           }

	    
		//font size of location
		Paint locationPaint = new Paint();
		float locationFontSize = 60f * (displayWidth/480f);    		
		locationPaint.setTextSize(locationFontSize);
		locationPaint.setColor(Color.WHITE);
		Rect locationTextResult = new Rect();
		int locTextMaxWidth = (int) (Utils.dpFromPx(context, text.getWidth())  - luckStartX);
		// Same fit rule as the description, with a 60-unit base size.
		locationPaint.getTextBounds(weather.getLocation(),0,weather.getLocation().length(),locationTextResult);

		//shrink the font until the text fits
		if(Utils.dpFromPx(context, locationTextResult.width()) >= locTextMaxWidth){
            do{
            		if(locationFontSize > 15f){
            			locationFontSize = locationFontSize - 2f;
            		}
            		locationPaint.setTextSize(locationFontSize);
            		locationPaint.getTextBounds(weather.getLocation(),0,weather.getLocation().length(),locationTextResult);
            }while(locationFontSize > 15f && Utils.dpFromPx(context, locationTextResult.width()) >= locTextMaxWidth);
            
           }
		
		
		// Baseline of the first line at 180/326 of the height, multiplied before dividing to keep
		// integer precision: a height of 652 gives 360.
		int luckStartY = (text.getHeight() * 180 )/326;
		
		
		// Text is drawn at 40 % of the width in pixels, while the fit checks above use the
		// dpFromPx value.
		float x = (text.getWidth() * 0.4f);
		int textY = luckStartY;
		
		// The sticker goes down first so every text line is painted over it.
		comboImage.drawBitmap(text, 0f, 0f, null);
		
		Paint paint = new Paint();
    	paint.setColor(Color.WHITE);
    	paint.setStrokeWidth(displayWidth);
		comboImage.drawText(degree,x , textY, degreePaint);
		// Advances by the description's height plus 10 so its baseline sits below the temperature.
		textY = textY + descTextResult.height() + 10;
		comboImage.drawText(weather.getWeatherDesc(),x , textY, descPaint);
		textY = textY + 10 ;
		// A 2-pixel white rule 10 below the description, from the text column to the right edge.
		comboImage.drawRect(x, textY ,text.getWidth(), textY + 2, paint);
		
		// The location baseline sits its own height plus 10 below the rule.
		textY = textY + locationTextResult.height() + 10;
		comboImage.drawText(weather.getLocation(),x, textY, locationPaint);		
	    
		Paint datePaint = new Paint();
	    datePaint.setColor(Color.BLACK);
	    datePaint.setTextSize(40f);
	    datePaint.setTypeface(Typeface.DEFAULT_BOLD);
	    
	    // Copies the black bold date paint and turns it into a 2-pixel white outline. It is drawn
	    // second so the outline sits over the fill.
	    Paint strokePaint = new Paint(datePaint);
	    strokePaint.setStyle(Paint.Style.STROKE);
	    strokePaint.setStrokeWidth(2f);
	    strokePaint.setARGB(255, 255, 255, 255);
	    
	    CharSequence dateString;
		// Day-month-year, as in 05-03-2024.
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");	
			
		dateString = format.format(weather.getDate());
		// The baseline is the bottom edge, at the left edge.
		comboImage.drawText(dateString.toString(), 0.0f, text.getHeight(),datePaint);
		comboImage.drawText(dateString.toString(), 0.0f, text.getHeight(),strokePaint);
		
		weatherText.setImageBitmap(luckBitmap);	
		
	}
	
	
	/**
	 * Dispatches on the StatusUpdate type; any other data is ignored. The steps that touch views
	 * or the adapter are posted to the UI thread, since tasks may report from other threads.
	 */
	public void update(Observable observable, Object data) {
        if(data instanceof StatusUpdate) {
            StatusUpdate status = (StatusUpdate)data;
            final StatusUpdate.Updates updatetype = status.getUpdateType();
            final Object payload = status.getPayload();  

			if(updatetype.equals(StatusUpdate.Updates.GET_WEATHER_DATA_FINISH)){	

				// Stored on the calling thread before the UI-thread step reads it.
				weather = (Weather)payload;
				
				((Activity) context).runOnUiThread(new Runnable() {
					  public void run() {
						  // A missing or empty location triggers a reverse lookup from the stored
						  // coordinates, which returns as GET_LOCATION_FINISH.
						  if(weather.getLocation() != null && !weather.getLocation().isEmpty()){
							  downloadWeatherImg(weather.getWeatherCatType());
						  }else{
							  GetLocationTask task = new GetLocationTask((Observer)context,context);
							  task.execute(Double.toString(weather.getLatitude()),Double.toString(weather.getLongtitude()));
						  }
					  }
				});  

			}else if(updatetype.equals(StatusUpdate.Updates.GET_LOCATION_FINISH)){	
				// A null result ends the chain here, leaving the dialog up.
				final Weather temp = (Weather)payload;
				
				if(temp != null){
					((Activity) context).runOnUiThread(new Runnable() {
						  public void run() {				  
							  // Only the location is taken from the lookup; the rest of the first
							  // weather result is kept.
							  weather.setLocation(temp.getLocation());
							  downloadWeatherImg(weather.getWeatherCatType());
						  }
					});
				}

			}else if(updatetype.equals(StatusUpdate.Updates.DOWNLOAD_CAT_LIST_FINISH)){	
				((Activity) context).runOnUiThread(new Runnable() {
					  public void run() {					
							// Starts one image-list request per category, so
							// DOWNLOAD_CAT_IMG_DATA_LIST_FINISH can arrive several times.
							List<EmoticonCategory> catList = (List<EmoticonCategory>)payload;	
								for(int i=0;i<catList.size();i++){
									LoadEmoCategoryImgListTask task = new LoadEmoCategoryImgListTask((Observer)context,context);
									task.execute(Constants.getResWsPath(),Constants.DOWNLOAD_ACTION_GET_PREVIEW_GIF_LIST,Integer.toString(catList.get(i).getCatId()),catList.get(i).getCatType());
								}
					  }
				});			  				

			}else if(updatetype.equals(StatusUpdate.Updates.DOWNLOAD_CAT_IMG_DATA_LIST_FINISH)){	
				((Activity) context).runOnUiThread(new Runnable() {
					  public void run() {	
						
							DownloadImgFromWeb imgTask = null;
							EmoticonCategory emo = (EmoticonCategory)payload;	
							List<EmoticonImg> list = emo.getEmoImgList();	
							String catType = "";
					        
							for(int i=0;i<list.size();i++){
								EmoticonImg emoImg = list.get(i);
								if(catType==null||catType==""){
									catType = emoImg.getCatType();
								}
								
								// The true form names the local file; the false form names the
								// bundled drawable checked below.
								String filename = Utils.getStickerImg(emoImg.getCatId(),emoImg.getSuffix(),true);
								
								
								//download the images
								if(!Utils.isResDrawableFileExists(Utils.getStickerImg(emoImg.getCatId(),emoImg.getSuffix(),false),context) && !Utils.isLocalFileExists(context,filename)){									
									 // Downloads only when neither a bundled drawable nor a local
									 // file exists. The category id, gif id and index travel with
									 // the request so the result can find its adapter entry.
									 imgTask = new DownloadImgFromWeb((Observer)context,context,filename,DownloadImgFromWebResult.IMG_TYPE_WEATHER,emoImg.getCatId(),emoImg.getGifId(),i);	
									 
									 imgTask.execute();	
									 // The page waits, empty, for its image in the view flow.
									 emoImg.setImgView(new ImageView(context));
									 // Added at once so the page order follows the list; the
									 // download result fills it in later.
									 weatherImgAdapter.addImg(emoImg);
								}
								else{
									ImageView imgView = new ImageView(context);
									
									//Showing the images in the viewflow									
									if(Utils.isLocalFileExists(context,filename)){
										 //Reading the saved file
							            File file = new File(Utils.getResLocalPath(context)+Utils.getStickerImg(emoImg.getCatId(),emoImg.getSuffix(),true));
							            try {
							            	 FileInputStream fis = new FileInputStream(file);
							            	 // Reads the saved local copy, which is preferred over
							            	 // the bundled drawable.
							            	 Bitmap themeBitmap = BitmapFactory.decodeStream(new BufferedInputStream(fis));
							            	 BitmapDrawable drawable = new BitmapDrawable(context.getResources(), themeBitmap);
											 imgView.setImageDrawable(drawable);	
											 
											 //for creating the combo image				
											 showWeatherInfo(themeBitmap);
							                
							                fis.close();
							            } catch (FileNotFoundException e) {
							                e.printStackTrace();
							            } catch (IOException e) {
							                e.printStackTrace();
							            }										
							            

									}else{
										// The drawable is looked up by name and decoded a second
										// time as a bitmap for the drawn image.
										int resId = Utils.getResDrawableId(Utils.getStickerImg(emoImg.getCatId(),emoImg.getSuffix(), false),context);										
										Drawable drawable = context.getResources().getDrawable(resId);											
										imgView.setImageDrawable(drawable);	
										
										//for creating the combo image
										Bitmap themeBitmap = BitmapFactory.decodeResource(context.getResources(), resId);										 
										showWeatherInfo(themeBitmap);
										
									}

									
									//Showing the images in the viewflow
									emoImg.setImgView(imgView);	
									
									// The entry is added with its image already set, so the page
									// shows it on first draw.
									weatherImgAdapter.addImg(emoImg);	
									
									// The first image ready ends the wait; later dismiss calls
									// repeat on a dialog already closed.
									if(dialog!=null){
										dialog.dismiss();
										
									}
								}
											
								
							}
						  

					  }
				});		  
		
			}else if(updatetype.equals(StatusUpdate.Updates.DOWNLOAD_IMG_FROM_WEB_FINISH)){						
				((Activity) context).runOnUiThread(new Runnable() {
					  public void run() {				
							// The payload names the saved file and the ids of the entry that asked
							// for it.
							DownloadImgFromWebResult result = (DownloadImgFromWebResult)payload;
							ImageView imgView = new ImageView(context);

							//Reading the saved file
				            File file = new File(Utils.getResLocalPath(context)+result.getFilename());
				            
				            // A failed read or decode still adds an empty ImageView to the matching
				            // adapter entries below.
				            try {
				            	 // Reads back the file the download saved under the local resource
				            	 // path.
				            	 FileInputStream fis = new FileInputStream (file);
				            	 BufferedInputStream bis = new BufferedInputStream(fis);
				            	 Bitmap themeBitmap = BitmapFactory.decodeStream(bis);
				            	 
				            	 //for creating the combo image
								 showWeatherInfo(themeBitmap);
								 
								 BitmapDrawable drawable = new BitmapDrawable(context.getResources(), themeBitmap);
								 imgView.setImageDrawable(drawable);		
								 
				                fis.close();
				            } catch (FileNotFoundException e) {
				                e.printStackTrace();
				            } catch (IOException e) {
				                e.printStackTrace();
				            }
								
							// Every entry with matching ids gets the same ImageView, with a
							// refresh for each match.
							List<EmoticonImg> emoList = weatherImgAdapter.getEmoList();
							if(emoList!=null){
								for(int i=0;i<emoList.size();i++){
									EmoticonImg img = emoList.get(i);
									// Entries are matched by category and gif id.
									if(img.getCatId()==result.getCatId()&&img.getGifId()==result.getGifId()){
										img.setImgView(imgView);	
										weatherImgAdapter.notifyDataSetChanged();
									}
									
								}
								
							}	

							// As above, the first image ready ends the wait.
							if(dialog!=null){
								dialog.dismiss();
							}	
							
					  }
				});	
			}

        }
	}
	
	/**
	 * Forwards configuration changes so the flow can redo its layout.
	 */
	public void onConfigurationChanged(Configuration newConfig){
		 viewFlow.onConfigurationChanged(newConfig);
	}
	
	public int getSelectedCatId(){
		// The selected page indexes the adapter list directly, so the list must have an entry at
		// that position or List.get throws.
		return (weatherImgAdapter.getEmoList().get(viewFlow.getSelectedItemPosition())).getCatId();
	} 
	
	public String getSelectedCatSuffix(){
		return (weatherImgAdapter.getEmoList().get(viewFlow.getSelectedItemPosition())).getSuffix();
	} 
	
	public int getSelectedGifId(){
		return (weatherImgAdapter.getEmoList().get(viewFlow.getSelectedItemPosition())).getGifId();
	}
	
	public int getDisplayWidth() {
		return displayWidth;
	}

	public void setDisplayWidth(int displayWidth) {
		this.displayWidth = displayWidth;
	}

	public int getDisplayHeight() {
		return displayHeight;
	}

	public void setDisplayHeight(int displayHeight) {
		this.displayHeight = displayHeight;
	}
	
	
	/**
	 * getX and getY are relative to the parent, so x and y must be in the parent's coordinates.
	 * Edges are excluded: with the flow at x 0 and width 100, x = 100 gives false.
	 */
	public boolean isViewFlowArea(float x,float y){
		if(viewFlow!=null)
		{
			  if(x>viewFlow.getX() &&
						  x<(viewFlow.getX()+viewFlow.getWidth()) &&
						  y>viewFlow.getY() &&
						  y<(viewFlow.getY()+viewFlow.getHeight())){
							return true;
					}
		}

		return false;
	}
	

}
