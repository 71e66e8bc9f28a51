/*
 * Wraps the library's stream view for the mirroring module. It builds the view with a fresh GL
 * setup and logs redundant pause or resume calls while still forwarding them. Before opening an
 * RTSP stream, it fixes or releases the display aspect.
 */
package com.zalnoria.mirroring;

import android.content.Context;
import android.util.Log;
import android.util.Size;
import android.view.View;

import com.cydenia.kvideo.KGLSetup;
import com.cydenia.kvideo.StreamView;

public class MFDRtspStreamView extends StreamView {
    final private static String TAG = "ReactNativeMfdMirroring";
    public MFDRtspStreamView(Context context) {
        super(context, new KGLSetup(context));
    }
    @Override
    public void pause() {

        //Logs a repeated pause; the call is still forwarded.
        if(_paused) {
            Log.d(TAG, "pause when paused do nothing");
        }
        super.pause();
    }

    public void resume(){

        //Logs a resume without a prior pause.
        if(!_paused) {
            Log.d(TAG, "resume when no paused do nothing");
        }
        super.resume();
    }


    //RTSP
    public void open(String url,Size aspectSize,String protocol){
        setAspect(aspectSize);
        super.open(url, protocol);
    }

    /**
     * A null size restores automatic aspect with -1 overrides, while a size such as 1280x720 pins
     * both overrides and turns auto aspect off. In either case the GL view is laid out again.
     */
    public void setAspect(Size value){
        if(value == null){
            this.woverride = -1;
            this.hoverride = -1;
            this.autoaspect = true;
        }
        else{
            this.woverride = value.getWidth();
            this.hoverride = value.getHeight();
            this.autoaspect = false;
        }
        layoutGLView();
    }

    //End of RTSP

    private void setup()
    {
        super.setId(View.generateViewId());
    }

}
