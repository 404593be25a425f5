package com.android.wifi.widget;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 常用动画效果
 */
public class MyAnimations {

	/**
	 * 缩放并平移的动画效果
	 * @param duration
	 * @param scaleX
	 * @param scaleY
	 * @param fromx
	 * @param tox
	 * @param fromy
	 * @param toy
	 */
	public static Animation getMaxAnimation(int duration, float scaleX, float scaleY, int fromx,
			int tox,int fromy,int toy) {
		// The duration set on the set applies to both child animations.
		AnimationSet animationSet=new AnimationSet(true);
		// Scales around the view centre (0.5 of its own size), so it grows evenly while the
		// translate moves it.
		Animation scale = new ScaleAnimation(1.0f, scaleX, 1.0F, scaleY, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		Animation translate = new TranslateAnimation(fromx, tox, fromy, toy);
		animationSet.addAnimation(scale);
		animationSet.addAnimation(translate);
		animationSet.setDuration(duration);
		// fillAfter keeps the final scaled and moved state when the animation ends, instead of
		// snapping back.
		animationSet.setFillAfter(true);
		return animationSet;
	}
	
	/**
	 * 从上方滑入的动画效果
	 * @param h2
	 * @param duration
	 */
	public static Animation getUpInAnimation(int h2,int duration){
		// Offsets are in pixels from the laid-out position; negative y is up. With h2 equal to the
		// view height, the view enters from fully out of sight.
		Animation animation=new TranslateAnimation(0,0,-h2,0);
		animation.setDuration(duration);
		return animation;
	}
	
	/**
	 * 向上滚出屏幕的动画效果
	 * @param h2
	 * @param duration
	 */
	public static Animation getUpOutAnimation(int h2,int duration){
		// No fillAfter here, so when the animation ends the view is drawn at its own place again
		// and hiding it is up to the caller.
		Animation animation=new TranslateAnimation(0,0,0,-h2);
		animation.setDuration(duration);
		return animation;
	}
	
	/**
	 * 从右向左滑动进入的动画效果
	 * @param w2
	 * @param duration
	 */
	public static Animation getRightInAnimation(int w2,int duration){
		Animation animation=new TranslateAnimation(w2,0,0,0);
		animation.setDuration(duration);
		return animation;
	}

	/**
	 * 从左向右滑动进入的动画效果
	 * @param w2
	 * @param duration
	 */
	public static Animation getLeftInAnimation(int w2,int duration){
		Animation animation=new TranslateAnimation(-w2,0,0,0);
		animation.setDuration(duration);
		return animation;
	}
	
	/**
	 * 向右滑动的出屏效果
	 * @param w2
	 * @param duration
	 */
	public static Animation getRightOutAnimation(int w2,int duration){
		Animation animation=new TranslateAnimation(0,w2,0,0);
		animation.setDuration(duration);
		return animation;
	}

	/**
	 * 向左滑动的出屏效果
	 * @param w2
	 * @param duration
	 */
	public static Animation getLeftOutAnimation(int w2,int duration){
		Animation animation=new TranslateAnimation(0,-w2,0,0);
		animation.setDuration(duration);
		return animation;
	}
	
}
