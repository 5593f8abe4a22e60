/*
 * Draws an animated radar screen on a SurfaceView and turns touches on it into sensitivity changes
 * and help dialogs. A DrawThread, started when the surface is created and joined when it is
 * destroyed, runs a frame loop. Each frame it advances two counters, updates each Ghost's
 * strength, and paints the background, an expanding wave, the ghosts, a sensitivity marker, a
 * level meter, a spectrum and a bar graph, all fed by CalculateGhost. The same frame records a
 * count history and calls MakeCreateGhost to add or retire ghosts. Touch handling and drawing both
 * lock on mHolder, so a tap never runs in the middle of a frame.
 */
package rhpa.SearchGhost3D;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.util.ArrayList;

class SurfView extends SurfaceView implements SurfaceHolder.Callback{
	final static int RAD = 24;
	final static int DELAY = 20;
	/**
	 * Length of one wave cycle in frames: m_timer wraps to 0 here and the ddok sound plays.
	 */
	final static int selectsize = 140;// 선탯 크기 
	
	DrawThread mThread;	
	SurfaceHolder mHolder;
	ArrayList<Ghost> arGhost = new ArrayList<Ghost>();
	/**
	 * Frame counter from 0 to 139; it is the wave radius and the clock that ghost distances are
	 * compared against.
	 */
	int m_timer=0;
	/**
	 * Slot in the countdb history, from 0 to 214, advanced once per frame.
	 */
	int m_tim215=0;
	Bitmap mBack;
	int sensitivity = 4;
    boolean fboot=true;
    float mRotate=0;
	float mOldRotate=0;
	/**
	 * Only slots 0 to 215 are read; countdbid holds the change between neighbouring countdb slots.
	 */
	int[] countdb = new int[255];
    int[] countdbid = new int[255];
    int language=1;
	float zoomz=1.0f;
	SoundPool pool = new SoundPool(1,AudioManager.STREAM_MUSIC, 0);
	int ddok,click;
	Bitmap ghost,bit,wave;
    SearchGhost3DActivity m_SearchGhost3DActivity;
	

	public CalculateGhost mCalculateGhost;
	/**
	 * Loads sounds and bitmaps once; dialogs and toasts use m_SearchGhost3DActivity, which this
	 * class never assigns, so the owner must set it before touches arrive.
	 */
	public SurfView(Context context) {
		super(context);
        ddok = pool.load(context, R.raw.ddok, 1); 
        click = pool.load(context, R.raw.click, 1);
		ghost = BitmapFactory.decodeResource(getResources(),R.drawable.ghost);
		bit = BitmapFactory.decodeResource(getResources(),R.drawable.radar);
		wave = BitmapFactory.decodeResource(getResources(),R.drawable.wave);
		
		mHolder=getHolder();
		mHolder.addCallback(this);	
		
		mCalculateGhost = new CalculateGhost();
		
	}
	public void surfaceCreated(SurfaceHolder holder) {
		mThread= new DrawThread(mHolder); 
		mThread.start();		
	}

	/**
	 * Sets the exit flag and then joins, retrying after interruption, so no frame locks a canvas
	 * once the surface is gone.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		mThread.bExit=true;
		while(true){
			try{
				mThread.join();
				break;
			}catch(Exception e){
			}
		}
	}
	public void surfaceChanged(SurfaceHolder holder,int format,int width,int height) {
		// All layout uses a 480-wide design space; a 720-pixel width gives zoomz 1.5, so
		// ZoomInt(70) is 105.
		zoomz=(float)width/480;
		if(mThread !=null){
			mThread.SizeChange( width,  height);
		}
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is handled and consumed; other actions return false.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			synchronized(mHolder){
				//감도 선택
				if(ZoomInt(17)<=(int)event.getY() && (int)event.getY()<=ZoomInt(70)){
					if((int)event.getX()>0 && (int)event.getX()<ZoomInt(225)){
						AlertDialog.Builder dialog = new AlertDialog.Builder(m_SearchGhost3DActivity);
		    			if(language==1){
							dialog.setTitle("감도 선택");
							dialog.setMessage("감도를 선택 합니다.\n오랜시간 아무것도 나타나지 않으면  감도를 높이세요.\n하지만 감도가 높으면 정확도가 떨어집니다.");
		    			}else{
		    				dialog.setTitle("Select sensitivity");
		    				dialog.setMessage("Select sensitivity.\nIf a long time nothing happens Please raise sensitivity.\nBut A high sensitivity is a less precise.");		    				
		    			}
		    			dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int which) {
		    					dialog.dismiss();
		    	        	}
		    	        });
		    	        dialog.show();
					}
					
					if(ZoomInt(225)<(int)event.getX() && (int)event.getX()<=ZoomInt(305)){
						pool.play(click, 1, 1, 0, 0, 1);
		    			if(language==1){
		    				Toast.makeText(m_SearchGhost3DActivity,"감도가 높으면 정확도가 떨어집니다.", Toast.LENGTH_SHORT).show();					
		    			}else{
		    				Toast.makeText(m_SearchGhost3DActivity,"A high sensitivity is a less precise.", Toast.LENGTH_SHORT).show();
		    			}
						sensitivity=3;
					}
					if(ZoomInt(305)<(int)event.getX() && (int)event.getX()<=ZoomInt(385)){
						pool.play(click, 1, 1, 0, 0, 1);
						sensitivity=4;
					}
					if(ZoomInt(385)<(int)event.getX() && (int)event.getX()<=ZoomInt(465)){
						pool.play(click, 1, 1, 0, 0, 1);
						sensitivity=5;
					}
					
				}
				// The band below picks dialog text by y range: 70–445, 445–615 or 615–705.
				if(ZoomInt(70)<(int)event.getY() && (int)event.getY()<=ZoomInt(705)){
					//설명
					AlertDialog.Builder dialog = new AlertDialog.Builder(m_SearchGhost3DActivity);
					if(ZoomInt(70)<(int)event.getY() && (int)event.getY()<=ZoomInt(445)){
		    			if(language==1){
		    				dialog.setTitle("유령 레이더");
		    				dialog.setMessage("유령을 레이더 형태로 탐지합니다.\n유령이 붉은 점으로 표시됩니다.\n마이크 센서의 파장을 독창적인 알고리즘으로 분석합니다.\n검색 거리는 마이크 감도에 따라 차이가 납니다.");
		    			}else{
		    				dialog.setTitle("Ghost Radar");
		    				dialog.setMessage("Ghost in the form of radar detection.\nGhost displays a red dot.\nMicrophone sensor with a wavelength of unique algorithms to analyze.\nSearch distance will depending on the sensitivity of the microphone.");
		    			}				
					}
		    			
    			
					if(ZoomInt(445)<(int)event.getY() && (int)event.getY()<=ZoomInt(615)){
		    			if(language==1){
		    				dialog.setTitle("파장 스펙트럼 분석");
		    				dialog.setMessage("포착된 파장을 표시 합니다.");    					
		    			}else{
		    				dialog.setTitle("Frequency spectrum analysis");
		    				dialog.setMessage("To display the captured sound waves.");   
		    			}
					}        			

					if(ZoomInt(615)<(int)event.getY() && (int)event.getY()<=ZoomInt(705)){
		    			if(language==1){
		    				dialog.setTitle("비정상파장");
		    				dialog.setMessage("비정상적인 파장의 빈도를 표시 합니다.");
		    			}else{
		    				dialog.setTitle("Abnormal Frequency");
		    				dialog.setMessage("The frequency of abnormal wave is displayed.");
		    			}
					}        			
					dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
	    	        	}
						});
					dialog.show();
	        			              
				}
				return true;
			}
		}
		return false;
	}
	
	public boolean setfrequency(short[] sdata){
		//마이크 감지 주파수 
		mCalculateGhost.setfrequency(sdata);
		return true;
	}

    
	public boolean setrotate(float rotate){
		//방향 감지센서
		mRotate=rotate;
		return true;
	}
	
	/**
	 * Counts runs of consecutive positive countdbid values; each run that reaches sensitivity
	 * scores one and restarts, so with sensitivity 4 nine positives in a row score 2. At most one
	 * ghost is added or retired per call, and the oldest one is removed only after die() leaves it
	 * inactive.
	 */
	public void MakeCreateGhost(){
		int counthi=0;
		int mcounthi=0;
		for(int i=0; i<215; i++){
            if(countdbid[i]>0){
                counthi++;
            }
            if(countdbid[i]<=0){
                counthi=0;
            }
            if(counthi>=(sensitivity)){
                counthi=0;
                mcounthi++;
            }
		}
		if(mcounthi>arGhost.size()){
			CreateGhost();
		}
		if(mcounthi<arGhost.size() && arGhost.size()>0){
			Ghost ghostItem = arGhost.get(0);
			ghostItem.die();
			if(ghostItem.m_active==false){
				arGhost.remove(0);
			}
		}

		
	}
	public void CreateGhost(){
		// getSeldb of 60 gives distance 0.4; a reading above 95 gives under 0.05, and no ghost is
		// made.
		double distance = 1 - (mCalculateGhost.getSeldb(1)/100.0);
		if(distance<0.05){
			return;
		}
		long time = System.currentTimeMillis();
		// The angle comes from the clock in 10 ms steps, wrapped to 0–359.
		int m = (int)time / 10 % 360;
		Ghost NewGhost = Ghost.Create(distance,m);
		arGhost.add(NewGhost);
	}
 
	class DrawThread extends Thread{

		SurfaceHolder mHolder;		
		/**
		 * Written by the UI thread in surfaceDestroyed, so volatile keeps the loop seeing it.
		 */
		volatile boolean bExit;
		int mWidth,mHeight;
		
		int temp;
		
		DrawThread(SurfaceHolder Holder){
			mHolder=Holder;			
			bExit=false;
		}
		public void SizeChange(int Width,int Height){
			mWidth=Width;
			mHeight=Height;
		}
		public void run(){
			while(!bExit){
				m_timer++;
				if(m_timer>=selectsize){
					m_timer=0;
			        pool.play(ddok, 1, 1, 0, 0, 1);
				}
				m_tim215++;
				if(m_tim215>=215){
					m_tim215=0;
				}
				//리스트 처리
				for(int idx=0; idx<arGhost.size(); idx++){
					Ghost ghostItem = arGhost.get(idx);
					// The wave reaches a ghost when m_timer is near 108×distance; for distance 0.5
					// that is m_timer 46–56, giving +51 strength, and every other frame gives −5.
					if(108*ghostItem.m_distance-m_timer>=-2 && 108*ghostItem.m_distance-m_timer<=8){
						ghostItem.strength(5+46);
                    }else{
						ghostItem.strength(-5);
					}
				}

				
				synchronized (mHolder) {
					Canvas canvas = mHolder.lockCanvas();
					if(canvas==null){
						// A null canvas ends the thread outright rather than skipping a frame.
						return;
					}
					mCalculateGhost.setTurn(m_timer);
					Paint m_paint = new Paint();
					m_paint.setAntiAlias(true);
					m_paint.setFilterBitmap(true);
					m_paint.setDither(true);
					canvas.drawBitmap(bit, null, new Rect( 0,  0, ZoomInt(480),  ZoomInt(800)), m_paint);
					// The wave fades as it grows: alpha 255 at radius 0, 33 at radius 139.
					m_paint.setAlpha(255-(int)(m_timer*1.6));
					canvas.drawBitmap(wave, null, ZoomRect(214-m_timer, 260-m_timer, 214+m_timer+1, 260+m_timer+1), m_paint);	
					
	
					for(int idx=0; idx<arGhost.size(); idx++){
						Ghost ghostItem = arGhost.get(idx);
						ghostItem.Draw(canvas,ghost,(int)mRotate,ZoomInt(214),ZoomInt(260),zoomz);
						if (bExit == true)
							break;
					}
					


					//감도 표시
					m_paint.setAlpha(255);
					// The marker sits over the chosen sensitivity: x 222 for 3, 301 for 4, 380 for
					// 5.
					canvas.drawBitmap(ghost, null, ZoomRect(301+(sensitivity-4)*79,33,301+21+(sensitivity-4)*79,54), m_paint);	

					
					//음량 레벨기
					int lim =mCalculateGhost.getSeldb(1)*2;
					if(lim>353){//음량이 너무 큰값이 나옴을 막음
						lim=353;
					}
					for(int i=0;i<lim;i++){
						int rrr = (int)(i*1.45);
						int ggg = 255;
						
						if(rrr>255){
							ggg = 255-(rrr-255);
							rrr=255;
						}	
						// Lines with i a multiple of 10 are skipped, leaving gaps between
						// segments.
						if(i/10*10!=i){
							m_paint.setARGB(255, rrr,ggg, 0);
							canvas.drawLine(ZoomInt(429), ZoomInt(436-i), ZoomInt(457) ,ZoomInt(436-i), m_paint);
						}
					}
					
					m_paint.setColor(Color.BLACK);
					//파장 처리 그래프
					countdb[m_tim215]=mCalculateGhost.getCountdb();
					// Slot 0 has no previous slot, so its countdbid keeps the value from an
					// earlier pass.
					if(m_tim215>=1){
                        countdbid[m_tim215]=countdb[m_tim215]-countdb[m_tim215-1];
					}
					
					MakeCreateGhost();

					int y1;
					int y2;
					
					//주파수 스펙트럼
					for(int j=0;j<CalculateGhost.HISTORY;j++){
						m_paint.setColor(Color.GREEN);
						m_paint.setAlpha(j*10+15);		
					
						for(int i=0;i<215;i++){
							y1=mCalculateGhost.getSeldepsdb(j,i)/2;
							y2=mCalculateGhost.getSeldepsdb(j,i+1)/2;
							if(y1>60){
								y1=60;
							}
							if(y1<-60){
								y1=-60;
							}
							if(y2>60){
								y2=60;
							}
							if(y2<-60){
								y2=-60;
							}
							canvas.drawLine(ZoomInt(23+i*2), ZoomInt(506-y1+j*2), ZoomInt(23+i*2 +2) ,ZoomInt(506-y2+j*2), m_paint);
						}
					}
					
					//비정상 파장
					for(int i=0;i<216;i++){
                        // Counts of 22 or more draw a fixed bar from 640 to 684; smaller counts
                        // draw a bar centred on 662 with half-height equal to the count.
                        if(countdb[i]>=22) {
							canvas.drawLine(ZoomInt(23+i*2), ZoomInt(640), ZoomInt(23+i*2) ,ZoomInt(684), m_paint);
						}else{
							canvas.drawLine(ZoomInt(23+i*2), ZoomInt(662-countdb[i]), ZoomInt(23+i*2) ,ZoomInt(662+countdb[i]+1), m_paint);
						}
					}
	
					// Posting inside the lock keeps touch handling from running between the lock
					// and the post.
					mHolder.unlockCanvasAndPost(canvas);
				}
				
				
				try{
					// About 20 ms of pause plus drawing time sets the frame rate and so the wave
					// speed.
					Thread.sleep(DELAY);
				}catch(Exception e){					
				}
			}
		}
	}
	
	/**
	 * Scales a design coordinate and truncates toward zero.
	 */
	int ZoomInt(int m_z){
		return (int)(zoomz*m_z);
	}
	Rect ZoomRect(int m_l,int m_t,int m_r,int m_b){
		return new Rect(ZoomInt(m_l),ZoomInt(m_t),ZoomInt(m_r),ZoomInt(m_b));
	}


	
}
