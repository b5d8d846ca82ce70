/*
 * Builds a centred dialog that shows a text message and an image with a frame animation.
 * createDialog inflates the layout, sets the text and the cancel behaviour, then returns the
 * dialog. onWindowFocusChanged looks up the image and starts its background animation, so that
 * background must be an AnimationDrawable or the cast fails.
 */
package com.cyvazo.qsd.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldatro.demo.R;

public class ProgressBarDialog extends Dialog {
	
	public ProgressBarDialog(Context context) {
        super(context);
    }
 
    public ProgressBarDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
 
    public ProgressBarDialog(Context context, int theme) {
        super(context, theme);
    }
 
    public static ProgressBarDialog createDialog(Context context,int id,String content,boolean iscancel){
        // The int argument is passed to Dialog as its theme resource.
        ProgressBarDialog dialog = new ProgressBarDialog(context, id);
        View view = LayoutInflater.from(context).inflate(R.layout.progress_layout ,null);
        TextView txt = (TextView)view.findViewById(R.id.progress_txt);
        txt.setText(content);
        dialog.setContentView(view);
        // One flag controls both back-key cancelling and cancelling on an outside touch.
        if(!iscancel){
	        dialog.setCancelable(false);
	        dialog.setCanceledOnTouchOutside(false);
        }else{
	        dialog.setCancelable(true);
	        dialog.setCanceledOnTouchOutside(true);
        }
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return dialog;
    }
 
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
    	
        // Runs on every focus change, whether gained or lost, and calls start each time.
        ImageView imageView = (ImageView)findViewById(R.id.progress_img);
        AnimationDrawable animation = (AnimationDrawable) imageView.getBackground();
        animation.start();
    }
      
}
