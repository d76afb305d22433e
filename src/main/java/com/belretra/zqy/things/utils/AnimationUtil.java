/*
 * Builds a fresh, endlessly repeating spinner animation on each call.
 */
package com.belretra.zqy.things.utils;

import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * 动画工具类
 */
public class AnimationUtil {
	static final int ROTATION_ANIMATION_DURATION = 1200;

	static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();

	/**
	 * 启动动画
	 * 
	 * @return
	 */
	public static Animation getRotateAnimation() {
		// Two turns (0 to 720 degrees) around the view's centre every 1200 ms, 600 ms a turn at
		// constant speed. Restarting at 0 looks seamless because 720 is a whole number of turns.
		final RotateAnimation rotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
		rotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.RESTART);
		return rotateAnimation;
	}
}
