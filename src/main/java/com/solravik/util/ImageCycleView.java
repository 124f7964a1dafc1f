package com.solravik.util;

/**
 * 轮播图的回调类型。首页只声明了一个空的监听对象（轮播本身由 LoopViewPager 和 CircleIndicator 完成），
 * 所以这里只留下没有方法的监听接口。
 */
public class ImageCycleView {

	public interface ImageCycleListener {
	}
}
