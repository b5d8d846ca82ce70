/*
 * Shows a countdown to an end time as text, refreshed once a second. setTimeEnd stores the end
 * time, shows the first value and starts a Timer. The Timer's background task posts to a Handler
 * so countDown runs on the view's creating thread. countDown recomputes the remaining seconds from
 * the device clock; at zero it shows 00:00:00, stops the timer and sends a broadcast. A separate
 * currentTime grows by 1000 per tick and may be corrected by the nested server-time task.
 */
package com.cyvazo.qsd.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.utils.MyUtils;
import com.eldatro.demo.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TimeCount extends LinearLayout {
	private TextView tv_hour_decade;
	private Timer timer;
	private Handler handler;
	private long time;
	private long currentTime = 0L;
	private Context context;

	public TimeCount(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.handler = new Handler() {

			public void handleMessage(Message paramAnonymousMessage) {
				TimeCount.this.countDown();
			}
		};
		LayoutInflater localLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View localView = localLayoutInflater.inflate(
				R.layout.view_countdowntimer, this);
		this.tv_hour_decade = ((TextView) localView
				.findViewById(R.id.count_txt));

	}
	
	  public void start() {
	    // The null check stops repeated calls, such as a second setTimeEnd, from creating another
	    // timer.
	    if(this.timer == null){
	      this.timer = new Timer();
	      // A delay of 0 and a period of 1000 ms make the first tick fire at once.
	      this.timer.schedule(new TimerTask() {

			public void run() {
		          // handler.post => countDown();
				 TimeCount.this.handler.sendEmptyMessage(0);
		        }
		      },0L, 1000L);
	      
	    }
	  }
	  
	  public void stop() {
		    if(this.timer != null){
		      // A cancelled Timer cannot be reused, so it is cleared and start builds a new one.
		      this.timer.cancel();
		      this.timer = null;
		    }
		  }

	  public void setTimeEnd(long currentTime, long endTime) {
		  // Only the first non-zero value is kept; later calls leave currentTime unchanged.
		  if(this.currentTime==0L){
			  this.currentTime = currentTime;
		  }
		  if(this.currentTime!=0L){
			  // not a millisecond timestamp: fall back to local time
			  if((this.currentTime+"").length()<13){
				  this.currentTime = System.currentTimeMillis();
			  }
		  }
		    this.time = endTime;
		    // Integer division truncates: with 3,661,000 ms left this gives 3661, but with 999 ms
		    // left it gives 0 and shows 00:00:00.
		    long downcut = (endTime-System.currentTimeMillis())/1000;
		    if(downcut<=0){
		    	this.tv_hour_decade.setText("00:00:00");
		    }else{
		    	this.tv_hour_decade.setText(MyUtils.getTimeFromInt(downcut));
		    }
		    this.start();
		  }
	  
	private void countDown(){
		    this.currentTime += 1000L;
		    long downcut = (this.time-System.currentTimeMillis())/1000;
		    
		    if(downcut<=0){
		    	this.tv_hour_decade.setText("00:00:00");
		    	stop();
		    	Intent intent = new Intent("com.cyvazo.qsd.projectRefresh");
				context.sendBroadcast(intent);
		    }else{
		    	this.tv_hour_decade.setText(MyUtils.getTimeFromInt(downcut));
		    }
		  }
	  
	  /**
	   * Returns the tracked current time, not the end time.
	   */
	  public long getTime(){
		  return currentTime;
	  }
	
		 class GetServerTimeTask extends AsyncTask<Object, Void, Response> {
			    @Override
			    protected Response doInBackground(Object... parm) {
			    	Map<String, Object> map = new HashMap<String, Object>();
			    	map.put("params", "");
			    	return HttpHelper.getInstance().doHttpsGet(context,"https://www.lender.example/api/common/getServerTime", map,Response.class);
			    }
			    @Override
			    protected void onPostExecute(Response result) {
			      super.onPostExecute(result);
			      if(result!=null){
					// The value is replaced only when the local time is more than 2000 ms ahead:
					// with local 10,000 and server 7,000 it is replaced, but with server 9,000 it
					// is kept.
					long time = Long.parseLong(result.getData());
					if((currentTime-time)>2000L) {
						currentTime = Long.parseLong(result.getData());
					}
			      }else{
			    	  currentTime = System.currentTimeMillis();
			      }
			    }
			  }
		 
		 
}
