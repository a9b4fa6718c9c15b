/*
 * Blinks the camera flash in a repeating pattern driven by a timer. start opens the camera and its
 * preview, then has the timer send a message every mTimerMilliSec. Each non-negative message
 * passes the shared tick counter to blinkFlash and then increments it. Within the "on" part of
 * each period the torch alternates by tick parity; the rest of the period stays dark. stop halts
 * the timer before releasing the camera.
 */
package com.lanvivel.smartcollectcall.lib;

import android.hardware.Camera;
import android.os.Message;

public class Lanvivel2Flash {
  final private String TAG = "Deowave2Flash";
  private int mBlinkPerSecond = 1;    // 1초당 1번 깜박임
  private int mPeriodTotal = 1;       // 1주기를 구성하는 토탈 커넥수
  private int mPeriodOn = 1;          // 1주기당 켜지는 커넥수
  /**
   * Two ticks per blink, e.g. 2 blinks per second gives 1000/4 = 250 ms; a zero rate throws
   * ArithmeticException.
   */
  private int mTimerMilliSec = 1000/(mBlinkPerSecond*2);
  private int mTick = 0;
  private Lanvivel2Timer2 mTimer = new Lanvivel2Timer2() {
      @Override
      public void processingMessage(Message msg) {
          // Only non-negative messages advance the pattern; negative ones change nothing.
          if( msg.what>=0 ) {
              blinkFlash(mTick);
              mTick++;
          } else if( msg.what==-1 ) {
          } else {
          }
      }
  };

  private Camera mCamera = null;


  public Lanvivel2Flash(int blinkPerSec, int periodCntTotal, int periodCntOn) {
    mBlinkPerSecond = blinkPerSec;      // 1초당 누번깜빡일것인가
    mPeriodTotal = periodCntTotal;      // 한주기당 총깜빡임회수
    mPeriodOn = periodCntOn;            // 한주기에서 켜질 회수
    mTimerMilliSec = 1000/(mBlinkPerSecond*2);
  }

  private void blinkFlash(int tick) {
    if( mCamera==null ) {
      return;
    }

    Camera.Parameters p = mCamera.getParameters();
    // 주기에서 주기포함회수이상이면 Flash를 끔
    if ((tick%mPeriodTotal >= mPeriodOn)) {
      p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
      mCamera.setParameters(p);
      return;
    }

    if( tick % 2 == 0 ) {
      p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    } else {
      p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    mCamera.setParameters(p);
  }


  public boolean start() {
    // Returns false both when already running and when the camera cannot be opened.
    if( mCamera!=null ) {
      return false;
    }

    try {
      mCamera = Camera.open();
    } catch (Exception e) {
      mCamera = null;
    }

    if( mCamera==null ) {
      return false;
    }

    mCamera.startPreview();

    return mTimer.start(mTimerMilliSec,0,true);
  }

  public void resume() {
    mTimer.resume();
  }

  public void pause() {
    mTimer.pause();
  }


  public void stop() {
    // The timer stops first so no tick uses the camera after release; mTick is not reset, so a
    // restart continues the pattern from where it was.
    mTimer.stop();

    if( mCamera==null ) {
      return;
    }

    mCamera.stopPreview();
    mCamera.release();
    mCamera = null;
  }
}
