/*
 * Runs a camera-based motion detector screen. When the preview surface is created, the camera is
 * opened at its narrowest preview size and a low frame-rate range. Each frame is scored by md,
 * plotted on a rolling 100-point chart and shown as a number; a score above umbral may sound a
 * tone and save a rotated JPEG. Tone, camera, threshold, bloqueo and estado settings live in the
 * private preferences file "prf" and are loaded before the views are wired. The frame callback
 * runs off the UI thread and reaches views only through runOnUiThread, while dialogs and touch
 * handlers change the fields it reads.
 */
package code.motion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordavo.chartview.ChartView;
import com.nordavo.chartview.LinearSeries;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends ActionBarActivity {
	
	/**
	 * Shared with other screens through the static generateTone; created in onCreate on the alarm
	 * stream at maximum volume.
	 */
	public static ToneGenerator tg;
	/**
	 * Tone index read by generateTone; 4 is the default when no "T" preference exists.
	 */
	public static int actualTone=4;
	/**
	 * Time of the last rate-limited tone, set in onCreate; generateTone reads it, so it can only
	 * be called after onCreate.
	 */
	private static Date toneTick;
	/**
	 * Persisted under "BB"; when false, accelerometer movement replaces frame scoring with the
	 * movement alert.
	 */
	private boolean bloqueo;
	private SurfaceView mVideoCaptureView;
	/**
	 * Non-null from a successful Camera.open in startVideo until stopVideo releases it.
	 */
	private Camera mCamera=null;
	private AceleroManager sensor;
	private TextView salida;
	/**
	 * Camera id passed to Camera.open: 0 or 1, flipped by the second row and persisted under "C".
	 */
	private int camara=0;
	/**
	 * When true, frames above the threshold are saved as images; reloaded from "S" on every
	 * resume.
	 */
	private boolean estado;
	/**
	 * Rolling window of the latest scores; holds POINT_CONT entries from inicializarChart on.
	 */
	private ArrayList<Integer> puntos;
	private ChartView chartView;
	/**
	 * Score threshold; a frame scoring strictly above it can trigger the tone and a capture.
	 */
	private int umbral=500;
	private LinearSeries series;  
	/**
	 * True while the calibration dialog is up; the frame callback skips scoring meanwhile.
	 */
	private boolean dialogOpen=false;
	private MotionDetection md;
	private Timer timer;
	private final int POINT_CONT = 100;
	/**
	 * Set to this activity in onCreate and used for dialogs, toasts and preference writes,
	 * including from static methods.
	 */
	private static Context context;
	/**
	 * Toggled by tapping the first row; gates the tone only, not image capture.
	 */
	private boolean alarma=false;
	/**
	 * Time of the last saved image, used to space captures more than 350 ms apart.
	 */
	private Date lastPic = new Date();
	private boolean mostrandoError = true;//true -> para que se oculte al arrancar
	private String path = Environment.getExternalStorageDirectory()+"/MDimgs";
	private int max=-1; // max sensibilidad;
	private int ticksMax = 0;// numero maximo de ticks con esa sensibilidad
	private InterstitialAd mInterstitialAd;
	int cont=1; // selecciones de menu antes de mostrar el anuncio
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Preferences load first because camara decides the row label in preparelayout and the
		// camera startVideo opens.
		cargarTone();
		cargarEstadoBLoqueo();
		cargarCamara();
		cargarUmbral();
		setTitle("Detector");
		MainActivity.context=this;
		salida = (TextView)findViewById(R.id.textView3);
		toneTick = new Date();
		
		// setAlpha does not exist on old platform versions; the NoSuchMethodError is swallowed and
		// the label then stays opaque.
		try{
		salida.setAlpha(0.15f);
		}catch(NoSuchMethodError e ){}
		
		try{
		// Folder for captured images; mkdir returns false when it already exists, and any
		// exception is ignored so startup continues.
		File imgs = new File(path);
		imgs.mkdir();
		}catch(Exception e){}
		
		
		tg = new ToneGenerator(AudioManager.STREAM_ALARM,ToneGenerator.MAX_VOLUME);
		// The sensor exists before the surface can trigger startVideo, because every frame queries
		// it.
		sensor = new AceleroManager(this);
		ocultarAlertaMovimiento();
		subirVolumen();
		// The chart and its point list are built before the video view, so puntos is ready when
		// the first frame arrives.
		inicializarChart();
		inicializarVistaVideo();
		preparelayout();
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		// Closing the ad requests a new one and resets cont to -1, so the next show needs four
		// more menu selections (cont goes 0, 1, 2, 3).
		mInterstitialAd.setAdListener(new AdListener() {
		  @Override
		  public void onAdClosed() {
		    requestNewInterstitial();
		    cont=-1;
		  }
		});
		
		// The first ad is requested at once so it can be ready by the second menu selection.
		requestNewInterstitial();	
	}
	
	
	private void requestNewInterstitial() {
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mInterstitialAd.loadAd(adRequest);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// cont starts at 1, so the first selection makes it 2 and the second makes it 3, the first
		// value that allows an ad; while no ad is loaded cont keeps growing and the ad shows at
		// the first selection after loading.
		cont++;
		if(item.getItemId()==R.id.alarm){
			startActivity(new Intent(MainActivity.context,AlarmsListActivity.class));
		}else if(item.getItemId() == R.id.eye){
			startActivity(new Intent(MainActivity.context,ImagenesActivity.class));
		}else if(item.getItemId()==R.id.cnf){
			openConfigMenu();
		}
		if(cont>2)if(mInterstitialAd.isLoaded()){
		  mInterstitialAd.show();
		}
		// Every item is reported as handled, including ids not matched above.
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mainmenu, menu);
		return true;
	}
	/**
	 * Offers calibration at index 0; any other index opens the bloqueo toggle dialog.
	 */
	private void openConfigMenu() {
		CharSequence[] opciones= {getResources().getString(R.string.calibrar),getResources().getString(R.string.bloqueo)};
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle(R.string.selecciona);
		builder.setItems(opciones, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	if(which == 0){// calibrar
		    		openCalibrateMenu();
		    	}else{//bloqueo
		    		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.context);
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setTitle(getResources().getString(R.string.bloqueo));
					builder.setMessage(getResources().getString(R.string.bloqueoT));
					builder.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									bloqueo=!bloqueo;
									guardarEstadoBloqueo();
								}
					});
					builder.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									bloqueo=!bloqueo;
									guardarEstadoBloqueo();
								}
							});
					Dialog dialogMenu = builder.create();
					dialogMenu.show();
					// The button that would leave bloqueo unchanged is disabled, so the enabled
					// one flips it: with bloqueo true only Yes is active and sets it false, with
					// it false only No is active and sets it true. getButton is used after show()
					// because the buttons exist only then.
					if(bloqueo){
						((AlertDialog) dialogMenu).getButton(
			                    AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
					}else{
						((AlertDialog) dialogMenu).getButton(
			                    AlertDialog.BUTTON_POSITIVE).setEnabled(false);	
					}
		    	}
		    }
		});
		builder.show();  
	}
	private void openCalibrateMenu(){
		// Pauses scoring in the frame callback until the timer below sees the dialog closed.
		dialogOpen=true;
    	AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.context);
    	alert.setTitle(getResources().getString(R.string.umbral)); 
    	final EditText input = new EditText(MainActivity.context);
    	// Digits only, so negatives cannot be typed; an empty or over-long entry makes parseInt
    	// throw and is rejected below.
    	input.setInputType(InputType.TYPE_CLASS_NUMBER);
    	input.setText(umbral+"");
    	alert.setView(input);
    	
    	alert.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int whichButton) {
    	 try{
    	 umbral=Integer.parseInt(input.getText().toString());
    	 }catch(NumberFormatException e){
    	  return; // valor no valido: se mantiene el umbral actual
    	 }
    	 // Only a successfully parsed value is written to "U".
    	 guardarUmbral();
    	}
    	});
    	
    	alert.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
    	  public void onClick(DialogInterface dialog, int whichButton) {
    	    // Canceled.
    	  }
    	});
    	
    	alert.setNeutralButton(getResources().getString(R.string.info), new DialogInterface.OnClickListener() {
      	  public void onClick(DialogInterface dialog, int whichButton) {
      	    // Info
    		  AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.context)
    		    .setTitle(getResources().getString(R.string.umbral))
    		    .setMessage(getResources().getString(R.string.umbralinfo))
    		    .setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
    		        public void onClick(DialogInterface dialog, int which) {
    		           // Confirming the info dialog leads back to the configuration menu, not to
    		           // the threshold input.
    		           openConfigMenu();
    		        }
    		    })
    		   .setIcon(android.R.drawable.ic_dialog_info)
    		   .show();
      	  } 
      	});
    	final AlertDialog myDialog = alert.show();
    
    	
    	
    	// Any earlier polling timer is cancelled so only one watches the current dialog.
    	if(timer != null)
    	timer.cancel();
    	timer = new Timer();
    	TimerTask refresh = new TimerTask() {
			@Override
			public void run() {
				// Polls every 500 ms after a 500 ms delay; once the dialog is no longer showing it
				// clears dialogOpen and stops itself. dialogOpen is written on the timer thread
				// and read by the frame callback.
				if(!myDialog.isShowing()){
					dialogOpen=false;
					timer.cancel();
				}
			}
		};
		timer.schedule(refresh, 500, 500);
		
		
		// 200 ms after the dialog is shown, a synthetic touch down and up at the field's origin
		// are dispatched to the input so it takes focus as if tapped.
		new Handler().postDelayed(new Runnable() {
		    @Override
		    public void run() {    
		    	input.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
		                MotionEvent.ACTION_DOWN, 0, 0, 0));
		    	input.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
		                MotionEvent.ACTION_UP, 0, 0, 0));
		    }
		}, 200);	
	}
	private void startVideo() {
		SurfaceHolder videoCaptureViewHolder = null;
			try{
			// Camera.open throws RuntimeException when the camera is busy or unavailable; the user
			// gets a toast and no preview starts.
			mCamera = Camera.open(camara);
			mCamera.setErrorCallback(new android.hardware.Camera.ErrorCallback() {
	
			    @Override
			    public void onError(int error, Camera camera) {
			    }
			});
			}catch (RuntimeException e){
			Log.e("CameraTest", "Camera Open failed"); 
			runOnUiThread(new Runnable() {
				      public void run() {
			    	  Toast.makeText(MainActivity.context, "Error: camera open fail. Close other camera apps or reset device.", Toast.LENGTH_LONG).show();
			      }
			});
			return;
			}
		Parameters parameters = mCamera.getParameters();
		int[] tmpRate, maxFrameRate={99999,99999};  //Framerate ranges are expressed in frames/s * 1000!!
		
		try{
		  // A range replaces the current pick only when both its bounds are strictly lower, and
		  // the 99999 seed lets the first range in. Example: [15000,15000], [7000,30000],
		  // [30000,30000] gives 15000,15000, since 30000 is not below 15000.
		  for(Iterator<int[]> supportedPreviewFpsIterator=parameters.getSupportedPreviewFpsRange().iterator(); supportedPreviewFpsIterator.hasNext(); ) {
		
		    tmpRate=supportedPreviewFpsIterator.next();
		
		    Log.e("Rate: ",tmpRate[0]+":"+tmpRate[1]);
		
		    if (tmpRate[0] < maxFrameRate[0]    && tmpRate[1] < maxFrameRate[1]) {
		
		      maxFrameRate[0]=tmpRate[0];
		
		      maxFrameRate[1]=tmpRate[1];
		
		    }
		
		  }
		}catch(Exception e){
			// Failure while reading the ranges aborts the start with an error toast.
			Toast.makeText(context, getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
			return;
		}
		
		
		
		parameters.setPreviewFpsRange(maxFrameRate[0], maxFrameRate[1]);
		
		
		
		Log.i("Info","Frame rate set to: "+
		
		  maxFrameRate[0]+","+maxFrameRate[1]);
		// Picks the size with the smallest width, keeping that size's height; ties keep the first
		// listed. Example: 640x480, 320x240, 176x144 gives 176x144.
		List<Size> sizes =parameters.getSupportedPreviewSizes();
		int x=99999;
		int y=99999;
		for(int i=0;i<sizes.size();i++){
			if(sizes.get(i).width < x){
				x = sizes.get(i).width;
				y = sizes.get(i).height;
			}
		}
		parameters.setPreviewSize(x, y);
		// md is rebuilt on each start with the chosen dimensions, so its frame size matches the
		// preview buffers.
		md = new MotionDetection(x,y,(Activity) context);
		Log.i("CameraSizeSetTo",x+" "+y);
		
		mCamera.setParameters(parameters);
		
		// With no view a null holder is passed; failures in setPreviewDisplay are only logged.
		if (null != mVideoCaptureView) {
			videoCaptureViewHolder = mVideoCaptureView.getHolder();
			}
		try {
			mCamera.setPreviewDisplay(videoCaptureViewHolder);
			} catch (Throwable t) {
			Log.e("Error", "mCamera.setPreviewDisplay(videoCaptureViewHolder) fail");
			}
		
		Size mPreviewSize = mCamera.getParameters().getPreviewSize();
		// Buffer bytes are width times height times bits per pixel over eight; for NV21 at 12 bits
		// per pixel, 176x144 gives 25344 x 1.5 = 38016 bytes.
		int dataBufferSize=(int)(mPreviewSize.height*mPreviewSize.width*
		                   (ImageFormat.getBitsPerPixel(mCamera.getParameters().getPreviewFormat())/8.0));
		
		
		
		// Three buffers are queued so the camera can fill one while another is processed; each is
		// handed back at the end of the callback, and a buffer that is not returned leaves the
		// rotation.
		mCamera.addCallbackBuffer(new byte[dataBufferSize]);
		
		mCamera.addCallbackBuffer(new byte[dataBufferSize]);
		
		mCamera.addCallbackBuffer(new byte[dataBufferSize]);
		
		mCamera.setPreviewCallbackWithBuffer(new PreviewCallback() {
		
		   @Override
		
		   public synchronized void onPreviewFrame(byte[] data, Camera camera) {
		
		      // When bloqueo is false and the accelerometer reports movement, the frame is not
		      // scored and only the alert is shown; while calibrating, frames are skipped
		      // entirely.
		      if(sensor.hayMovimiento() && !bloqueo){
		    	  mostrarAlertaMovimiento();
		      }else if(!dialogOpen){
		    	  ocultarAlertaMovimiento();
		    	  
		         int deteccion =md.getDetection(data);
		         
		         // The tone needs alarma on as well; generateTone rate-limits tones 0 to 3 itself.
		         if(deteccion > umbral && alarma){
		        	 MainActivity.generateTone(actualTone);
		         }
		    	  
		    	     /*
		    	     Obtencion de imagen
		    	     */
		    	     if (deteccion > umbral && new Date().getTime() - lastPic.getTime() > 350 && estado){
		    	    	 // A capture needs a score above umbral, estado true and more than 350 ms
		    	    	 // since lastPic, which is reset before encoding so a failed save still
		    	    	 // spaces the next attempt.
		    	    	 lastPic = new Date();
		    	    	 try{
		    	    	 
		    	    	 Camera.Parameters parameters = camera.getParameters();
		    	    	  int width = parameters.getPreviewSize().width;
		    	    	  int height = parameters.getPreviewSize().height;
		    	    	  
		    	    	  // The preview frame is wrapped as a YuvImage, compressed to JPEG at
		    	    	  // quality 100, decoded to a Bitmap, rotated 270 degrees and recompressed
		    	    	  // at quality 90.
		    	    	  YuvImage yuv = new YuvImage(data, parameters.getPreviewFormat(), width, height, null);
		    	    	  ByteArrayOutputStream outStr = new ByteArrayOutputStream();
		    	    	  yuv.compressToJpeg(new Rect(0, 0, width, height), 100, outStr);
		    	    	  
		    	    	  byte[] bytes = outStr.toByteArray();
		    	    	  
		    	    	  Matrix matrix = new Matrix();
		    	    	  matrix.postRotate(270);
		    	    	  Bitmap bmp2 = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		    	          Bitmap rotatedBitmap = Bitmap.createBitmap(bmp2, 0, 0, bmp2.getWidth(), bmp2.getHeight(), matrix, true);
		    	          
		    	          ByteArrayOutputStream dta = new ByteArrayOutputStream();
		    	          rotatedBitmap.compress(CompressFormat.JPEG, 90, dta);
		    	          
		    	          // Names are ten random characters; if the name already exists
		    	          // createNewFile does nothing and the stream overwrites that file.
		    	          File f = new File(path+"/"+getSaltString()+".jpg");
		    	          f.createNewFile();
		    	          FileOutputStream fo = new FileOutputStream(f);
		    	          try{
		    	        	  fo.write(dta.toByteArray());
		    	          }finally{
		    	        	  fo.close();
		    	          }
		    	     }catch(Exception e){
		    	    	 // Encoding or write failures are logged and the frame is otherwise
		    	    	 // processed normally.
		    	    	 Log.e("IMG ERROR",e.toString(),e);
		    	     }
		    	     }
		    	
		         salidaSetInteger(deteccion);
		         // max holds the recent peak: it takes the current score when that is larger or
		         // after more than 100 frames, so a peak of 8000 followed by quiet frames is
		         // replaced by the 101st frame's score.
		         ticksMax++;
		         if(deteccion>max || ticksMax>100){
		        	 max=deteccion;
		        	 ticksMax=0;
		         }
		         
		         /*
		         	Grafico
		         */
		         if(deteccion>9999)deteccion=9999;
					
					//Variables for memory 
					puntos.remove(0);
					// Scores are clamped to 9999 first; dropping index 0 and appending keeps the
					// list at POINT_CONT entries.
					puntos.add(deteccion);
					//actualizamos la serie 
					
					series = new LinearSeries();
					series.setLineColor(0xFF0099CC);
					series.setLineWidth(2);
					// Indices 1 to 99 are plotted at x 1 to 99; index 0, the oldest, is not drawn.
					for ( int i = 1; i < POINT_CONT; i++)
						series.addPoint(new LinearSeries.LinearPoint(i, puntos.get(i)));
					
					// Two extra points at x 100 and x 0 lift the series to at least textLimit:
					// 5000, or a fresh peak above it. Example: max 7200 with ticksMax 40 gives
					// 7200.
					int textLimit=5000;
					if(max > textLimit && ticksMax <= 100)textLimit=max;
					
					series.addPoint(new LinearSeries.LinearPoint(100, textLimit));
					series.addPoint(new LinearSeries.LinearPoint(0, textLimit));
					
					// The runnable reads the series field when it runs, so it draws whichever
					// series the latest frame built.
					runOnUiThread(new Runnable(){
						
						@Override
						public void run() {
							chartView.clearSeries();
							chartView.addSeries(series);
							chartView.setLeftLabelAdapter(new ValueLabelAdapter(MainActivity.context, ValueLabelAdapter.LabelOrientation.VERTICAL)); 
						}
					});
					
		      }
		      // Returning the buffer on every path, skipped frames included, keeps all three in
		      // rotation.
		      camera.addCallbackBuffer(data);
		
		   }
		
		  });
		
		try
		{
		mCamera.startPreview();
		}
		catch (Throwable t)
		{
			mCamera.release();
			mCamera = null;
		}
		
	
	}
	
	
	/**
	 * Builds a ten-character name from 36 uppercase letters and digits; nextFloat is below 1, so
	 * the index stays within 0 to 35.
	 */
	protected String getSaltString() {
        String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        while (salt.length() < 10) { // length of the random string.
            int index = (int) (rnd.nextFloat() * SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }
        return salt.toString();

    }
	private void stopVideo() {
		Log.i("StopVideo","OK");
		// After release mCamera is set to null, so a later call, such as surfaceDestroyed after
		// finish, does nothing.
		if (null != mCamera) {
		try {
		mCamera.stopPreview();
		// The display and buffered callback are detached before release so no further frames are
		// delivered.
		mCamera.setPreviewDisplay(null);
		mCamera.setPreviewCallbackWithBuffer(null);
		mCamera.release();
		} catch (IOException e) {
		e.printStackTrace();
		return;
		}
		mCamera = null;
		}
		}
	//Coloca en el maximo el volumen de varios flujos de audio.
	private void subirVolumen(){
		 // Any exception here is ignored, so the activity still starts with the current volumes.
		 try{
				AudioManager amanager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
				amanager.setStreamVolume(AudioManager.STREAM_ALARM, amanager.getStreamMaxVolume(AudioManager.STREAM_ALARM),AudioManager.FLAG_PLAY_SOUND);
				amanager.setStreamVolume(AudioManager.STREAM_DTMF, amanager.getStreamMaxVolume(AudioManager.STREAM_DTMF),AudioManager.FLAG_PLAY_SOUND);
				amanager.setStreamVolume(AudioManager.STREAM_SYSTEM, amanager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM),AudioManager.FLAG_PLAY_SOUND);
				amanager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, amanager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION),AudioManager.FLAG_PLAY_SOUND);
				amanager.setStreamVolume(AudioManager.STREAM_MUSIC, amanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),AudioManager.FLAG_PLAY_SOUND);	
				}catch(Exception e){}
	}
	
	/**
	 * Locks portrait and ties the camera to the surface: creation opens it through startVideo and
	 * destruction releases it through stopVideo.
	 */
	private void inicializarVistaVideo(){
		mVideoCaptureView = (SurfaceView) findViewById(R.id.surfaceView1);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		
		SurfaceHolder videoCaptureViewHolder = mVideoCaptureView.getHolder();
		// Push-buffer type is what older platform versions require for a camera preview surface;
		// newer ones ignore it.
		videoCaptureViewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		videoCaptureViewHolder.addCallback(new SurfaceHolder.Callback() {
					
					@Override 
		    		public void surfaceDestroyed(SurfaceHolder holder) { 
		    			stopVideo(); 
		    		}
		    		
		    		@Override 
		    		public void surfaceCreated(SurfaceHolder holder) { 
		    			startVideo(); 
		    		} 
		    		
		    		@Override 
		    		public void surfaceChanged(SurfaceHolder holder, 
		    					int format, int width, int height) { 
		    			}
				});
	}
	 

	
	@Override
	protected void onResume() {
		// Re-read on every resume so an estado stored while another screen was in front takes
		// effect on return.
		cargarEstado();
		super.onResume();
	}
	
	
	private void inicializarChart(){
		// Fills puntos and the first series with POINT_CONT zeros, so the frame callback can
		// remove index 0 from the start.
		puntos = new ArrayList<Integer>(POINT_CONT);
		
		chartView = (ChartView) findViewById(R.id.chart_view);
		series = new LinearSeries();
		series.setLineColor(0xFF0099CC);
		series.setLineWidth(2);
		
		for ( int i = 0; i < POINT_CONT; i++){
			puntos.add(0);
			series.addPoint(new LinearSeries.LinearPoint(i, 0));}
		

		chartView.addSeries(series);
		chartView.setLeftLabelAdapter(new ValueLabelAdapter(this, ValueLabelAdapter.LabelOrientation.VERTICAL));
	}
	

	@Override
	public void finish() {
		// The camera is released here as well as in surfaceDestroyed; stopVideo ignores the second
		// call.
		stopVideo();
		super.finish();
	}
	
	
	
	/**
	 * mostrandoError mirrors the alert's visibility so the UI is posted to only on a change,
	 * though this runs for each frame; the flag changes at once on the camera thread while the
	 * views change later on the UI thread.
	 */
	private void mostrarAlertaMovimiento(){
		if(!mostrandoError){
			runOnUiThread(new Runnable() {
	               public void run() {
	  		    	findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
	  		    	findViewById(R.id.textView2).setVisibility(View.VISIBLE);
	               }
	             });
			mostrandoError=true;
		}
		
	}
	private void ocultarAlertaMovimiento(){
		if(mostrandoError){
			runOnUiThread(new Runnable() {
	               public void run() {
	  		    	findViewById(R.id.imageView1).setVisibility(View.GONE);
	  		    	findViewById(R.id.textView2).setVisibility(View.GONE);
	               }
	            });
			mostrandoError=false;
		}
	}
	/**
	 * Posts the score to the label from the camera thread.
	 */
	private void salidaSetInteger(final Integer in){
		runOnUiThread(new Runnable() {
            public void run() {
 		    	 salida.setText(String.valueOf(in));
            }
          });
	}
	
	
	private void cargarEstado(){
	 
		SharedPreferences settings = getSharedPreferences("prf", Context.MODE_PRIVATE);
		// estado defaults to true when "S" has never been stored.
		estado = settings.getBoolean("S", true); 
	}
	
	private void preparelayout(){
		final RelativeLayout rl = (RelativeLayout) findViewById(R.id.relativeLayout1);
		final CheckBox cb = (CheckBox) findViewById(R.id.checkBox1);
		// The checkbox only mirrors alarma; making it non-clickable leaves taps to the whole row.
		cb.setFocusable(false);
		cb.setClickable(false);
		rl.setOnClickListener(new OnClickListener() {
		    
		     @Override
		    public void onClick(View v) {
		        alarma = !alarma;
		        cb.setChecked(alarma);
		        // Gray replaces the light-blue highlight set by the touch listener below.
		        rl.setBackgroundColor(getResources().getColor(R.color.gray));
		    }
		});
		
		final TextView tv = (TextView) findViewById(R.id.textView5);
		if(camara == 1){
			tv.setText(getResources().getString(R.string.delantera));
		}else{
			tv.setText(getResources().getString(R.string.trasera));
		}
		final RelativeLayout r2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		r2.setOnClickListener(new OnClickListener() {
		    
		     @Override
		    public void onClick(View v) {
		        // Stops the current camera, flips the id between 0 and 1, restarts the preview and
		        // then saves the choice.
		        stopVideo();		
		        
		        if(camara==0){
		        	camara = 1;
		        	tv.setText(getResources().getString(R.string.delantera));
		        }else{
		        	camara=0;
		        	tv.setText(getResources().getString(R.string.trasera));
		        }
		        
		        startVideo();
		        guardarCamara();
		        r2.setBackgroundColor(getResources().getColor(R.color.gray));
		    }
		});
		
		// With fewer than two cameras the switch row is hidden.
		if(Camera.getNumberOfCameras()<2){
			r2.setVisibility(View.GONE);
		}
		
		//Resalta el fondo al pulsar
		rl.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rl.setBackgroundColor(Color.rgb(156,232,255));
				// Returning false leaves the event unconsumed, so the click listener still runs
				// after the highlight.
				return false;
			}});
		
		r2.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				r2.setBackgroundColor(Color.rgb(156,232,255));
				return false;
			}});
			
	}
	
	/**
	 * Tones 0 to 3 play for 3000 ms only if more than 3500 ms passed since the last of them,
	 * sharing toneTick; tone 4 plays on every call without touching toneTick; other values play
	 * nothing. Example: tone 0 at t=0 plays, at t=2000 is ignored, at t=3600 plays.
	 */
	public static void generateTone(int tone){
		if(tone==0 && (new Date().getTime() - toneTick.getTime() > 3500) ){
			tg.startTone(ToneGenerator.TONE_CDMA_MED_S_X4, 3000);
			toneTick=new Date();
		}else if(tone==1 && (new Date().getTime() - toneTick.getTime() > 3500) ){
			tg.startTone(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_INTERGROUP, 3000);
			toneTick=new Date();
		}else if(tone==2 && (new Date().getTime() - toneTick.getTime() > 3500) ){
			tg.startTone(ToneGenerator.TONE_SUP_ERROR, 3000);
			toneTick=new Date();
		}else if(tone==3 && (new Date().getTime() - toneTick.getTime() > 3500) ){
			tg.startTone(ToneGenerator.TONE_DTMF_D, 3000);
			toneTick=new Date();
		}else if(tone==4){
			tg.startTone(ToneGenerator.TONE_PROP_BEEP, 3000);
		}
	}
	/**
	 * Static so other screens can save actualTone; it needs context set by onCreate.
	 */
	public static void guardarTone(){
		SharedPreferences settings = context.getSharedPreferences("prf", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putInt("T", actualTone);
	    editor.commit();
	}
	
	/**
	 * Each cargar method supplies the default used before any save: tone 4, camera 0, threshold
	 * 500, bloqueo true.
	 */
	private void cargarTone(){
		 
		SharedPreferences settings = getSharedPreferences("prf", Context.MODE_PRIVATE);
		actualTone = settings.getInt("T", 4); 
	}
	private void guardarCamara(){
		SharedPreferences settings = context.getSharedPreferences("prf", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putInt("C", camara);
	    editor.commit();
	}
	private void cargarCamara(){
		SharedPreferences settings = getSharedPreferences("prf", Context.MODE_PRIVATE);
		camara = settings.getInt("C", 0); 
	}
	private void guardarUmbral(){
		SharedPreferences settings = context.getSharedPreferences("prf", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putInt("U", umbral);
	    editor.commit();
		
	}
	private void cargarUmbral(){
		SharedPreferences settings = getSharedPreferences("prf", Context.MODE_PRIVATE);
		umbral = settings.getInt("U", 500);
	}
	private void guardarEstadoBloqueo(){
		SharedPreferences settings = context.getSharedPreferences("prf", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean("BB", bloqueo);
	    editor.commit();
	}
	private void cargarEstadoBLoqueo(){
		SharedPreferences settings = getSharedPreferences("prf", Context.MODE_PRIVATE);
		bloqueo = settings.getBoolean("BB", true);
	}

}
