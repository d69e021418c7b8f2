package cn.garvitix.wanxue.ycreader.activity;

import cn.garvitix.wanxue.InfoApp;

/**<pre>
 * 分类名称: 通用类
 * 类的描述: 阅读器用到的常量都在这里定义
 *<pre>
 */
public class InfoGarviTix {

	public static final float PARAGRAPH_SPACE = 2.0f;// 段落之间的行间距系数
	public static final float IMAGE_BASE_W = 480.0f;// 图片，虚线的资源基数
	public static int statusBarH = 0;// 导航栏高度
	public static int dip_title_startY = 0;// 页眉高度，
	public static int dip_dotted_startY = 0;// 页脚虚线高度
	public static int topMargin = 0;// 图片上边距
	public static int bottomMargin = 0;// 图片下边距
	public static String BOOK_NAME;// 正在阅读的书籍的名字
	public static float dotted_strokeWidth;//虚线宽度
	
	/**
	 * Scales against the shorter screen side, so rotation gives the same factor; e.g. a 720 by
	 * 1280 screen gives 720 / 480 = 1.5.
	 */
	public static float getCoefficient(){
		if (InfoApp.SCREENT_H > InfoApp.SCREENT_W) {//系数 
			return InfoApp.SCREENT_W/ InfoGarviTix.IMAGE_BASE_W;
		}else{
			return InfoApp.SCREENT_H/ InfoGarviTix.IMAGE_BASE_W;
		}
	}
  
}
