/*
 * Runs a MIDlet-style game inside an Android activity and adds a fee screen and an exit prompt.
 * onCreate sets up the shared AndroidSystem, goes full screen and passes the display size on. It
 * then shows a ShanZhaiView and starts the MIDlet class named by the midlet string resource by
 * reflection, prepares the purchase object and loads the fee sprite. onPause and onResume forward
 * hideNotify and showNotify to the current MIDlet's display. send_fee picks feeIndex, paintJifei
 * draws that entry, and a tap on its buy cell posts START_FEE so handler passes mPayCode[feeIndex]
 * to purchase.a.
 */
package com.nordanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import app.rpg2.GameCanvas;
import app.rpg2.GameState;
import game.sprite.Cell;
import game.sprite.Sprite;
import game.scene.PayContext;
import game.scene.PurchaseListener;

import cat.platform.j2me.MainLet;
import cat.platform.j2me.MyGameCanvas;

import com.nordanex.achieve.AndroidSystem;
import com.qiyou.sgmjws_MM.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import mm.sms.purchasesdk.c_2;

public class ShanZhaiActivity extends Activity
{
	/**
	 * Static so game code can read it without an instance; onPause sets it false and onResume sets
	 * it true.
	 */
	public static boolean MusicOPenOrClose=true;

	/**
	 * Assigned in onCreate; getInstance returns null before the first onCreate.
	 */
	private static ShanZhaiActivity instance;
    public ShanZhaiView view;
    
    /**
     * Static and set by startApp; initContentView starts a MIDlet only while this is null, so a
     * recreated activity keeps the running one.
     */
    public static MIDlet currMIDlet;
	public static String currMIDletName;
    
    //参数定义
    private String mPaycode;
    private int    mProductNum;
    /**
     * Preference key used by readPaycode and savePaycode; LEASE_PAYCODE below is what readPaycode
     * returns when nothing was saved.
     */
    private static final String    PAYCODE     	= "Paycode";
    private static final String    LEASE_PAYCODE    = "0000000000";
    private static final String    PRODUCTNUM   = "ProductNUM";
    private static final String    APPID = "YOUR_APP_ID";
    private static final String    APPKEY = "YOUR_APP_KEY";
    private static final int    PRODUCT_NUM = 1;
    PurchaseListener mListener;
    private Bundle savedInstanceState;
	private Configuration newConfig;
    private ProgressDialog mProgressDialog;
	public static final int SHOW_PROGRESS = 2000;
	/**
	 * Message codes; handler acts only on START_FEE.
	 */
	public static final int START_FEE = 1000;
	/**
	 * Filled from the display in onCreate; onConfigurationChanged updates only the system's screen
	 * size, not these two.
	 */
	public static int width_x,hight_y;
	public static boolean isStart=true;
	public static c_2 purchase;
    public Image zhengban;
    private boolean needAd = false;
	
	
	   /**
	    * Any message sent here shows the same exit prompt as the back key: the canvas is paused
	    * and hidden first, and 是 calls system.notifyDestroyed.
	    */
	   public Handler handler2=new Handler()
	    {
	    	public void handleMessage(Message msg)
	    	{
	    		
	    		super.handleMessage(msg);
	    		MainLet.instance.canvas.pause=true;
	            		    MainLet.instance.canvas.hideNotify();
	            	AlertDialog dialog = new AlertDialog.Builder(ShanZhaiActivity.getInstance()).create();
	                dialog.setTitle("确认");
	                dialog.setMessage("确认退出 \"" + getString(R.string.app_name) + "\"吗？");
	                dialog.setButton("是", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                    	system.notifyDestroyed();
	                    }
	                });             
	                // Choosing 否 closes the dialog and lets the paused canvas run again.
	                dialog.setButton2("否", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                    	dialog.cancel();
	                    	MainLet.instance.canvas.showNotify();
	                    }
	                });
	                // Cancelled (the back key, a tap outside), it lets the game go on as 否 does.
	                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	                    public void onCancel(DialogInterface dialog) {
	                    	MainLet.instance.canvas.showNotify();
	                    }
	                });
	                dialog.show();
	    		
	    	}
	    };
	    
		/**
		 * Handles only START_FEE and ignores every other what value; order posts to it, so the
		 * purchase call runs on the handler's thread, not inside the touch code.
		 */
		protected Handler  handler= new Handler()
		{

			@Override
			public void handleMessage(Message msg) 
			{
				switch(msg.what)
				{
				case START_FEE:
					purchase.a(ShanZhaiActivity.getInstance(), mPayCode[feeIndex], mListener);
					break;
				}
			}
			
		};
		/**
		 * Indexed by feeIndex, as xinxi is; both hold six entries, so feeIndex must stay in 0..5
		 * or the lookup throws.
		 */
		public static final String   mPayCode[] = {"YOUR_PAYCODE_01","YOUR_PAYCODE_02","YOUR_PAYCODE_03","YOUR_PAYCODE_04","YOUR_PAYCODE_05","YOUR_PAYCODE_06"};
		public Sprite jifei;
		public Cell[] jifeiCollision_JH;
		/**
		 * Static and shared: send_fee writes it, paintJifei and handler read it.
		 */
		public static int feeIndex = 0;
		static String PayTips = "";		
		/**
		 * Each row is a title and a body; paintJifei draws only the body, column 1.
		 */
		public String xinxi[][] = new String[][] {{"\u6e38\u620f\u6fc0\u6d3b","\u4f60\u5df2\u7ecf\u505a\u51fa\u4e86\u4f1f\u5927\u7684\u51b3\u7b56\uff0c\u7acb\u5373\u5f00\u542f\u4e09\u56fd\u67ad\u96c4\u4e4b\u65c5\uff0c\u628a\u6c5f\u5c71\u548c\u7f8e\u4eba\u5c3d\u63fd\u81ea\u5df1\u7684\u6000\u62b1\u3002"}, {"\u8d2d\u4e70\u91d1\u94b1","\u4e00\u5206\u94b1\u96be\u5012\u82f1\u96c4\u6c49\uff0c\u60f3\u8981\u77ac\u95f4\u8170\u7f20\u4e07\u8d2f\u4e0d\u518d\u9065\u8fdc\uff0c\u7acb\u5373\u62e5\u6709\u56db\u4e07\u94b1\uff08\u53e6\u9644\u8d60\u4e00\u4e07\uff09\uff0c\u603b\u4e94\u4e07\u91d1\u94b1\uff0c\u7528\u91d1\u94b1\u80fd\u76f4\u7ebf\u63d0\u5347\u4f60\u7684\u6218\u6597\u529b\u3002"},
				{"\u89c9\u9192","\u89c9\u9192\u540e\u529b\u91cf\u662f\u4e0d\u662f\u5f88\u5f3a\u5927\uff0c\u60f3\u8981\u4e00\u76f4\u62e5\u6709\u5982\u540c\u6218\u795e\u822c\u5f3a\u5927\u7684\u529b\u91cf\u5417\uff1f\u7acb\u5373\u8ba9\u60a8\u7684\u653b\u51fb\u529b\u7ffb\u500d\uff01\u3002"},{"\u8fde\u5347\u4e94\u7ea7","\u662f\u5426\u56e0\u4e3a\u7b49\u7ea7\u592a\u4f4e\u800c\u4e0d\u80fd\u8fdb\u884c\u7b4b\u8109\u4fee\u70bc\u548c\u6362\u9ad8\u7ea7\u88c5\u5907\uff1f\u662f\u5426\u56e0\u4e3a\u6218\u6597\u529b\u4e0d\u9ad8\u4e0d\u723d\uff1f\u53ea\u8981\u8f7b\u8f7b\u6309\u4e0b\u786e\u8ba4\u952e\u5373\u53ef\u77ac\u95f4\u8fde\u5347\u4e94\u7ea7\uff0c\u4fdd\u8bc1\u60a8\u7684\u6218\u6597\u529b\u76f4\u7ebf\u63d0\u5347\u3002"}, {"\u539f\u5730\u590d\u6d3b","\u5e94\u8be5\u5c5e\u4e8e\u60a8\u7684\u9a84\u50b2\u624d\u5f00\u59cb\uff0c\u82f1\u96c4\u600e\u4e48\u80fd\u5012\u4e0b\uff1f\u8d76\u5feb\u56de\u5230\u5c5e\u4e8e\u60a8\u7684\u6218\u573a\uff0c\u7eb5\u6a2a\u5929\u4e0b\uff0c\u4e00\u7edf\u6c5f\u5c71\u5427\uff01"},
				{"\u83b7\u53d6\u795e\u5175","\u53ea\u6709\u4f60\u8fd9\u6837\u7684\u82f1\u96c4\u624d\u914d\u5f97\u4e0a\u795e\u5175\u548c\u7f8e\u5973\uff0c\u62e5\u6709\u6b64\u795e\u5175\uff0c\u5f81\u6218\u6c99\u573a\u3001\u4e00\u7edf\u6c5f\u5c71\u5c3d\u5728\u638c\u63e1\uff01\u795e\u5175\u5c06\u4f1a\u5927\u5e45\u5ea6\u63d0\u5347\u60a8\u7684\u6218\u6597\u529b\u3002"}};
		
		/**
		 * Hit areas come from frame 0 only, so every fee frame shares them; pointerPressed reads
		 * cells 0 and 2, so frame 0 needs at least three cells.
		 */
		public void jifeiInit() {
			jifei = new Sprite("/rpg/sprite/fee.bin");
			jifeiCollision_JH = jifei.frame(0).cells();
		}
		
		/**
		 * Color -1 has every bit set; the frame for feeIndex is drawn at the screen center and its
		 * body text is wrapped below it.
		 */
		public void paintJifei(Graphics g) {
			g.setFont(GameState.smallFont);
			g.setColor(-1);
			jifei.frame(feeIndex).draw(g, GameState.centerX, GameState.centerY);
			g.drawWrappedString(xinxi[feeIndex][1], 100, 120, 20, 100, 0);
		}
		public int jifeiIndex = -1;
		/**
		 * Cell coordinates are relative to the screen center, so each is shifted by
		 * centerX/centerY, and the strict comparisons leave the edge pixels out. Example: cell x =
		 * -50, width 100, centerX 240 matches 190 < testx < 290. Cell 0 closes the fee screen,
		 * cell 2 starts the order, and any other tap does nothing.
		 */
		public void pointerPressed(int testx, int testy) {
			if(  testx > jifeiCollision_JH[0].x 
					+ GameState.centerX && testx<jifeiCollision_JH[0].x+ GameState.centerX+jifeiCollision_JH[0].width && testy>jifeiCollision_JH[0].y 
					+ GameState.centerY && testy< jifeiCollision_JH[0].y+ GameState.centerY+ jifeiCollision_JH[0].height  ) {
				MainLet.instance.canvas.closeFee();
			} else if( testx > jifeiCollision_JH[2].x 
					+ GameState.centerX && testx<jifeiCollision_JH[2].x+ GameState.centerX+jifeiCollision_JH[2].width && testy>jifeiCollision_JH[2].y 
					+ GameState.centerY && testy< jifeiCollision_JH[2].y+ GameState.centerY+ jifeiCollision_JH[2].height ) {
				order();
			} 
		}
		public static ShanZhaiActivity getInstance(){
			return instance;
		}
		/**
		 * Setting jifei to null makes a second call do nothing; the cell array is kept.
		 */
		public void clear(){
			if(jifei!=null){
				jifei.release();
				jifei=null;
			}
		}

		
		/**
		 * The view is built from the base context, and the MIDlet starts only after the view is
		 * set as content.
		 */
		private void initContentView(){
			System.out.println("================initContentView=====================");
			
			view = new ShanZhaiView(this.getContext());
			setContentView(view);
			
			if(currMIDlet==null)
				startApp(getString(R.string.midlet));
		}
		/**
		 * Goes through the handler and does not call purchase directly, so the call always leaves
		 * the caller's code path.
		 */
		public void order(){
			Message msg = new Message();
			msg.what = ShanZhaiActivity.START_FEE;
			handler.sendMessage(msg);
		}
		/**
		 * Only marks the shop open and chooses the entry; nothing is charged until order runs.
		 */
		public void send_fee(int index) {
			GameCanvas.shopOpen = true;
			ShanZhaiActivity.feeIndex = index;
		}
		/**
		 * Reads the private "data" preferences; with no saved value the result is LEASE_PAYCODE.
		 */
		private String readPaycode() {
			SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
			String temp = sp.getString(PAYCODE, LEASE_PAYCODE);
			return temp;
		}
	    
	    /**
	     * commit writes synchronously; its boolean result is not checked.
	     */
	    private void savePaycode(String paycode) {
			SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = sp.edit();
			ed.putString(PAYCODE, paycode);
			ed.commit();
		}
		
	    /**
	     * The class needs a public no-argument constructor; currMIDletName is set before the
	     * attempt, and any exception is only printed, so currMIDlet may stay null.
	     */
	    private void startApp(String midletClassName){
	    	System.out.println("execute:"+midletClassName+".startApp");
	    	currMIDletName=midletClassName;
	    	try {
	    		currMIDlet=(MIDlet) Class.forName(midletClassName).newInstance();
				currMIDlet.getMidletAccess().startApp();				
			} catch (Exception e) {
				e.printStackTrace();
			}		
	    }

		HashMap midlets=new HashMap();
		/**
		 * Hides the MIDlet display before the platform pause so the game stops drawing while in
		 * the background.
		 */
		protected void onPause() {
			System.out.println("onPause()");
			   MusicOPenOrClose=false;
			   currMIDlet.getMidletAccess().getDisplayAccess().hideNotify();
			super.onPause();
		}

		protected void onRestart() {	
			System.out.println("onRestart()");
			super.onRestart();
		}

		/**
		 * Shows the MIDlet display again and turns the music flag back on before the platform
		 * resume.
		 */
		protected void onResume() {
    		MusicOPenOrClose=true;
			System.out.println("onResume()");
			currMIDlet.getMidletAccess().getDisplayAccess().showNotify();
			super.onResume();
		}

		protected void onStop() {
			System.out.println("onStop()");
			super.onStop();
		}

		protected void onDestroy() {
			System.out.println("onDestroy()");
			super.onDestroy();
		}
	/**
	 * A null message becomes "Undefined error" so the dialog never shows empty text.
	 */
	public void showDialog(String title,String msg){
    	AlertDialog.Builder builder=new AlertDialog.Builder(this);
    	builder.setTitle(title);
    	builder.setIcon(getResources().getDrawable(R.drawable.icon));
    	if(msg==null) msg="Undefined error";
    	builder.setMessage(msg); 
    	builder.setPositiveButton("OK",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
    	builder.create().show();
    }
	/**
	 * Creates a dialog only when none exists; onCreate already made one, so its message is the one
	 * shown. Calling this twice does not show a second dialog.
	 */
	private void showProgressDialog() {
		if(mProgressDialog==null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("请稍候.....");
		}
		if(!mProgressDialog.isShowing()){
			mProgressDialog.show();
		}
	}
	
	/**
	 * Safe to call at any time: does nothing when no dialog exists or it is hidden.
	 */
	public void dismissProgressDialog() {
		if(mProgressDialog!=null&&mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}
	public Context getContext(){
		return this.getBaseContext();
	}
	public TelephonyManager getTelephonyManager(){
		return (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
	}
	public AudioManager getAudioManager(){
		return (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
	}
	public NotificationManager getNotificationManager(){
		return (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	static AndroidSystem system;
	
	/**
	 * requestWindowFeature must run before initContentView sets the content, or Android throws.
	 * The system gets the screen size first, so the view and MIDlet see it. Each purchase call has
	 * its own try, so a failure in one does not skip the other or jifeiInit.
	 */
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("onCreate()");
		this.savedInstanceState=savedInstanceState;
		super.onCreate(savedInstanceState);
		instance=this;
		
		if(system==null)
			 system = new AndroidSystem();
		system.setActivity(this);
		Display display = getWindowManager().getDefaultDisplay(); 
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		width_x = display.getWidth();
		hight_y = display.getHeight();
		system.setScreen(display.getWidth(), display.getHeight());
		initContentView();
		
		
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("请稍候...");
		PayContext payContext = new PayContext(this);
		mPaycode = readPaycode();
		mListener =  new PurchaseListener(this, payContext);

		this.purchase = c_2.a();
		try {
			//根据提供点信息，进行初始化
			purchase.a(APPID, APPKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			//购买之前需要购买实例初始化
			purchase.a(this, mListener);
		} catch(Exception e) {
			e.printStackTrace();
		}
		this.jifeiInit();
	}


  	/**
  	 * The back key is consumed (returns true) and opens the exit prompt with the canvas paused;
  	 * every other key goes to the platform.
  	 */
  	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=true;
		
			if(keyCode==KeyEvent.KEYCODE_BACK)
			{
				MainLet.instance.canvas.pause=true;
		    MainLet.instance.canvas.hideNotify();
				AlertDialog dialog = new AlertDialog.Builder(this).create();
	            dialog.setTitle("确认");
	            dialog.setMessage("确认退出 \"" + getString(R.string.app_name) + "\"吗？");
	            dialog.setButton("是", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	system.notifyDestroyed();
	                }
	            });             
	            dialog.setButton2("否", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	dialog.cancel();
	                	MainLet.instance.canvas.showNotify();
	                }
	            });
	            // Cancelled (the back key, a tap outside), it lets the game go on as 否 does.
	            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	                public void onCancel(DialogInterface dialog) {
	                	MainLet.instance.canvas.showNotify();
	                }
	            });
	            dialog.show();
			}
			else
				ret=super.onKeyDown(keyCode, event);
		return ret;
	}
  	
        /**
         * Passes the new display size on to the system so the game can adapt after a rotation or
         * resize.
         */
        public void onConfigurationChanged(Configuration newConfig){
	    	System.out.println("onConfigurationChanged()");
	    	
	        super.onConfigurationChanged(newConfig);
	        this.newConfig=newConfig;
	        Display display = getWindowManager().getDefaultDisplay(); 
	        system.setScreen(display.getWidth(),display.getHeight());
    }
        /**
         * Finishes the activity and then ends the whole process, static state included.
         */
        public void exit(){
        	finish();
			System.exit(0);							
			android.os.Process.killProcess(android.os.Process.myPid());  
        }
        
        /**
         * Asset paths are relative, so a leading slash is dropped: "/rpg/sprite/fee.bin" opens
         * "rpg/sprite/fee.bin". A failed open yields an empty stream, never null.
         */
        public InputStream getInputStream(String filename) {
    		InputStream in=null;
    		try{
    			if(filename.startsWith("/"))
    				filename=filename.substring(1);
    			in=getAssets().open(filename);
    		}catch(IOException ex){
    			byte[] b=new byte[0];
    			System.out.println("err open file: "+filename);
    			ex.printStackTrace();
    			in=new ByteArrayInputStream(b);
    		}
    		return in;
    	}
        
        /**
         * Wraps str into lines of fixed character count, centered vertically in h; anchor is added
         * to lineHeight when centering, not used as an anchor, and every draw uses anchor 0.
         */
        public void DrawString(Graphics g, String str, int x, int y, int w, int h, int anchor) {//复杂string绘制
    		int i;
    		int num=-1;
    		//判断字符串中是否有换行符，如果有，num的值为换行符所在位置
    		//无换行符，num为 -1 ，有，num不为 -1
    		for (i = 0; i < str.length(); i ++) {
    			// num is overwritten on each match, so it ends at the last break, and only that
    			// break splits the text.
    			if (('\n' == str.charAt(i))) {
    				num = i;
    			}
    		}

    		if (num != -1) {
    			g.setFont(GameState.smallFont);
    			// Characters per line: w = 200, charWidth = 20 gives (180 / 20) + 1 = 10. Only
    			// text before the break is wrapped; num = 23 gives 3 lines.
    			int lineFontNum = ((w - GameState.charWidth )/ GameState.charWidth) + 1;
    			int lineNum = num / lineFontNum;
    			if (num % lineFontNum != 0) {
    				lineNum += 1;
    			}
    			g.setAColor(-1);
    			for (i = 0; i < lineNum; i ++) {
    				if (i == lineNum-1) {
    					// The last line takes whatever is left: with num = 23 and 10 per line it
    					// draws 23 - 20 = 3 characters.
    					g.drawSubstring(str, i*(lineFontNum), num-(lineNum-1) * (lineFontNum), x+ GameState.charWidth/2, y + (h-(GameState.lineHeight+anchor) * lineNum) / 2 + GameState.lineHeight * i, 0);
    				} else {
    					g.drawSubstring(str, i*(lineFontNum), lineFontNum, x+ GameState.charWidth/2, y + (h-(GameState.lineHeight+anchor) * lineNum) / 2 + GameState.lineHeight * i, 0);
    				}
    			}
    			// text after the line break goes below the wrapped lines
    			g.drawSubstring(str, num+1,str.length()-num-1,x+ GameState.charWidth/2, y + (h-(lineNum+1)*(GameState.lineHeight+anchor))/2+(GameState.lineHeight+anchor)*i+10, 0);
    		}else {
    			// Without a break the large font is used. Example: length 25, 10 per line gives 2
    			// full lines plus a remainder, so 3 lines, the last drawing 5 characters.
    			g.setFont(GameState.largeFont);
    			int lineFontNum = ((w - GameState.charWidth) / GameState.charWidth) + 1;
    			int lineNum = str.length() / lineFontNum;
    			if (str.length() % lineFontNum != 0) {
    				lineNum += 1;
    			}
    			g.setAColor(-1);
    			for (i = 0; i < lineNum; i ++) {
    				if (i == lineNum-1) {
    					g.drawSubstring(str, i*(lineFontNum), str.length() -(lineNum-1) * (lineFontNum),x+ GameState.charWidth/2, y +(h-(GameState.lineHeight+anchor) * lineNum) / 2 + GameState.lineHeight * i, 0);
    				} else {
    					g.drawSubstring(str, i*(lineFontNum), lineFontNum,x+ GameState.charWidth/2, y +(h-(GameState.lineHeight+anchor) * lineNum) / 2 + GameState.lineHeight * i, 0);
    				}
    			}
    		}
    	}
}
