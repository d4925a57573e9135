/*
 * Holds the settings for a title bar as a plain bean. It has flags for the bar, the title, the
 * left, right and second right buttons and an extra view with two buttons. For each part it also
 * holds labels, text sizes, colours, backgrounds, drawables and the right button's padding. Every
 * field starts at a fixed default and has a getter and setter that store and return the value
 * unchecked. The class is Serializable and its fields are only primitives and Strings, so default
 * Java serialization covers its whole state, for example as an Intent extra or Bundle value.
 */
package com.priberio.qccheck.ui.activity.base;

import java.io.Serializable;

public class BaseTitleActivityConfig implements Serializable {
	/**
	 * The show flags start true except right2ButtonIsShow. A new config therefore shows the bar,
	 * the title and the left and right buttons, but not the second right button.
	 */
	private boolean titleBarIsShow       = true;  //标题栏是否显示或隐藏
	/**
	 * This flag is kept apart from titleBarIsShow. Both default to true and are set and read
	 * independently.
	 */
	private boolean titleBarIsVisiable   = true;  //标题栏占位
	private boolean leftButtonIsShow     = true;  //左侧按钮是否显示或隐藏
	private boolean rightButtonIsShow    = true;  //右侧按钮是否显示或隐藏
	private boolean right2ButtonIsShow   = false;  //右2侧按钮是否显示或隐藏
	private boolean TitleIsShow          = true;  //中间标题是否显示或隐藏
	
	/**
	 * The extra view group starts off hidden, with neither button clicked and with its resource
	 * and both button backgrounds at -1.
	 */
	private boolean titleBarViewIsShow          = false;  //扩展view是否显示或隐藏
	private boolean titleBarViewLiftBtnIsClicked  = false;  //扩展view假如有按钮，此按钮是否点击
	private boolean titleBarViewRightBtnIsClicked = false;  //扩展view假如有按钮，此按钮是否点击
	private int  titleBarViewRes         = -1;       //扩展view的资源
	private int  titleBarViewLeftBtnBackground   = -1; //扩展view中的左边按钮背景
	private int  titleBarViewRightBtnBackgroud   = -1; //扩展view中的右边按钮背景
	
	/**
	 * Text fields default to the empty string rather than null, but their setters accept null and
	 * store it as given.
	 */
	private String titleLable            = "";   //标题
	/**
	 * Sizes, colours, backgrounds and the extra view resource default to -1. The drawable and
	 * padding fields default to 0. These are the only two defaults the int fields use.
	 */
	private int    titleTextSize         = -1;
	private int    titleTextColor        = -1;
	private int 	topViewBackground    = -1;   //标题的背景
	
	private int leftButtonBackground     = -1;   //左侧按钮的背景
	/**
	 * Each button has four drawable ids, in the order left, right, top and Boom, and all start at
	 * 0.
	 */
	private int leftButtondrawableLeft     = 0;   //左侧按钮的背景：左
	private int leftButtondrawableRight    = 0;   //左侧按钮的背景：右
	private int leftButtondrawableTop      = 0;   //左侧按钮的背景：上
	private int leftButtondrawableBoom     = 0;   //左侧按钮的背景：下
	
	private String leftButtonLable       = "";   //左侧按钮的名称
	private int    leftButtonTextSize    = -1;
	private int    leftButtonTextColor   = -1;
	
	/**
	 * The right button has the same fields as the left one plus four padding values.
	 */
	private int rightButtonBackground     = -1;   //右侧按钮的背景
	private int rightButtondrawableLeft     = 0;   //右侧按钮的背景：左
	private int rightButtondrawableRight    = 0;   //右侧按钮的背景：右
	private int rightButtondrawableTop      = 0;   //右侧按钮的背景：上
	private int rightButtondrawableBoom     = 0;   //右侧按钮的背景：下
	/**
	 * Only the right button has padding fields, and all four start at 0.
	 */
	private int rightButtonPaddingLeft      = 0;   //右侧按钮的左边填充
	private int rightButtonPaddingTop       = 0;   //右侧按钮的上边填充
	private int rightButtonPaddingRight     = 0;   //右侧按钮的右边填充
	private int rightButtonPaddingBottom    = 0;   //右侧按钮的下边填充
	
	private String rightButtonLable      = "";   //右侧按钮的名称
	private int    rightButtonTextSize   = -1;
	private int    rightButtonTextColor  = -1;

	/**
	 * The second right button repeats the right button's fields except padding. Its show flag is
	 * the one button flag that defaults to false.
	 */
	private int right2ButtonBackground     = -1;   //右2侧按钮的背景
	private int right2ButtondrawableLeft     = 0;   //右2侧按钮的背景：左
	private int right2ButtondrawableRight    = 0;   //右2侧按钮的背景：右
	private int right2ButtondrawableTop      = 0;   //右2侧按钮的背景：上
	private int right2ButtondrawableBoom     = 0;   //右2侧按钮的背景：下
	private String right2ButtonLable       = "";   //右2侧按钮的名称
	private int    right2ButtonTextSize    = -1;
	private int    right2ButtonTextColor   = -1;
	
	/**
	 * True by default. It changes only through setTitleBarIsShow, since no other method here
	 * writes this field.
	 */
	public boolean isTitleBarIsShow() {
		return titleBarIsShow;
	}
	public void setTitleBarIsShow(boolean titleBarIsShow) {
		this.titleBarIsShow = titleBarIsShow;
	}
	public boolean isTitleBarIsVisiable() {
		return titleBarIsVisiable;
	}
	public void setTitleBarIsVisiable(boolean titleBarIsVisiable) {
		this.titleBarIsVisiable = titleBarIsVisiable;
	}
	public boolean isLeftButtonIsShow() {
		return leftButtonIsShow;
	}
	/**
	 * getTitleBarViewIsShow here and isTitleBarViewIsShow further down read the same field, so
	 * either getter returns what this setter stored.
	 */
	public void setTitleBarViewIsShow(boolean titleBarViewIsShow) {
		this.titleBarViewIsShow = titleBarViewIsShow;
	}
	public boolean getTitleBarViewIsShow() {
		return titleBarViewIsShow;
	}
	
	/**
	 * Stored as given. The default -1 stays until this is called.
	 */
	public void setTitleBarViewRes(int titleBarViewRes) {
		this.titleBarViewRes = titleBarViewRes;
	}
	public int getTitleBarViewRes() {
		return titleBarViewRes;
	}
	/**
	 * The clicked flags for the extra view's buttons are only held here. No method in this class
	 * changes them except their two setters.
	 */
	public boolean isTitleBarViewLiftBtnIsClicked() {
		return titleBarViewLiftBtnIsClicked;
	}
	public void setTitleBarViewLiftBtnIsClicked(boolean titleBarViewLiftBtnIsClicked) {
		this.titleBarViewLiftBtnIsClicked = titleBarViewLiftBtnIsClicked;
	}
	public boolean isTitleBarViewRightBtnIsClicked() {
		return titleBarViewRightBtnIsClicked;
	}
	public void setTitleBarViewRightBtnIsClicked(boolean titleBarViewRightBtnIsClicked) {
		this.titleBarViewRightBtnIsClicked = titleBarViewRightBtnIsClicked;
	}
	/**
	 * Returns -1 until setTitleBarViewLeftBtnBackground stores a value.
	 */
	public int getTitleBarViewLeftBtnBackground() {
		return titleBarViewLeftBtnBackground;
	}
	public void setTitleBarViewLeftBtnBackground(int titleBarViewLeftBtnBackground) {
		this.titleBarViewLeftBtnBackground = titleBarViewLeftBtnBackground;
	}
	/**
	 * Returns -1 until the matching setter stores a value.
	 */
	public int getTitleBarViewRightBtnBackgroud() {
		return titleBarViewRightBtnBackgroud;
	}
	public void setTitleBarViewRightBtnBackgroud(int titleBarViewRightBtnBackgroud) {
		this.titleBarViewRightBtnBackgroud = titleBarViewRightBtnBackgroud;
	}
	public boolean isTitleBarViewIsShow() {
		return titleBarViewIsShow;
	}
	/**
	 * Paired with isLeftButtonIsShow, which is declared above the extra view accessors.
	 */
	public void setLeftButtonIsShow(boolean leftButtonIsShow) {
		this.leftButtonIsShow = leftButtonIsShow;
	}
	
	public boolean isRightButtonIsShow() {
		return rightButtonIsShow;
	}
	public void setRightButtonIsShow(boolean rightButtonIsShow) {
		this.rightButtonIsShow = rightButtonIsShow;
	}
	
	/**
	 * Reads the field TitleIsShow, whose name starts with a capital letter, unlike the other
	 * flags.
	 */
	public boolean isTitleIsShow() {
		return TitleIsShow;
	}
	/**
	 * The field's capital first letter makes its name differ from the parameter, so the assignment
	 * needs no this prefix.
	 */
	public void setTitleIsShow(boolean titleIsShow) {
		TitleIsShow = titleIsShow;
	}
	public String getTitleLable() {
		return titleLable;
	}
	/**
	 * A null label is stored as is and replaces the empty default.
	 */
	public void setTitleLable(String titleLable) {
		this.titleLable = titleLable;
	}
	public int getTitleTextSize() {
		return titleTextSize;
	}
	/**
	 * There is no range check, so 0 or a negative size is kept like any other value, including the
	 * default -1.
	 */
	public void setTitleTextSize(int titleTextSize) {
		this.titleTextSize = titleTextSize;
	}
	public int getTitleTextColor() {
		return titleTextColor;
	}
	/**
	 * Any int is stored, so a colour whose value is -1 cannot be told apart from the default here.
	 */
	public void setTitleTextColor(int titleTextColor) {
		this.titleTextColor = titleTextColor;
	}
	public int getLeftButtonBackground() {
		return leftButtonBackground;
	}
	/**
	 * Stored unchecked, like every other resource value in this class.
	 */
	public void setLeftButtonBackground(int leftButtonBackground) {
		this.leftButtonBackground = leftButtonBackground;
	}
	public String getLeftButtonLable() {
		return leftButtonLable;
	}
	/**
	 * As with the title, null is accepted and replaces the empty default.
	 */
	public void setLeftButtonLable(String leftButtonLable) {
		this.leftButtonLable = leftButtonLable;
	}
	public int getLeftButtonTextSize() {
		return leftButtonTextSize;
	}
	public void setLeftButtonTextSize(int leftButtonTextSize) {
		this.leftButtonTextSize = leftButtonTextSize;
	}
	public int getLeftButtonTextColor() {
		return leftButtonTextColor;
	}
	public void setLeftButtonTextColor(int leftButtonTextColor) {
		this.leftButtonTextColor = leftButtonTextColor;
	}
	/**
	 * The right button's background getter is here, while its setter comes after the second right
	 * button's accessors.
	 */
	public int getRightButtonBackground() {
		return rightButtonBackground;
	}
	
	
	/**
	 * Returns false until setRight2ButtonIsShow(true) is called.
	 */
	public boolean isRight2ButtonIsShow() {
		return right2ButtonIsShow;
	}
	public void setRight2ButtonIsShow(boolean right2ButtonIsShow) {
		this.right2ButtonIsShow = right2ButtonIsShow;
	}
	/**
	 * The second right button's text colour and size default to -1, the same as the other buttons.
	 */
	public int getRight2ButtonTextColor() {
		return right2ButtonTextColor;
	}
	public void setRight2ButtonTextColor(int right2ButtonTextColor) {
		this.right2ButtonTextColor = right2ButtonTextColor;
	}
	public int getRight2ButtonTextSize() {
		return right2ButtonTextSize;
	}
	public void setRight2ButtonTextSize(int right2ButtonTextSize) {
		this.right2ButtonTextSize = right2ButtonTextSize;
	}
	/**
	 * The label starts as the empty string and may be set to null.
	 */
	public String getRight2ButtonLable() {
		return right2ButtonLable;
	}
	public void setRight2ButtonLable(String right2ButtonLable) {
		this.right2ButtonLable = right2ButtonLable;
	}
	/**
	 * The second right button's drawable accessors are in the order Boom, right, background, left
	 * and top. Each one is independent of the others.
	 */
	public int getRight2ButtondrawableBoom() {
		return right2ButtondrawableBoom;
	}
	public void setRight2ButtondrawableBoom(int right2ButtondrawableBoom) {
		this.right2ButtondrawableBoom = right2ButtondrawableBoom;
	}
	public int getRight2ButtondrawableRight() {
		return right2ButtondrawableRight;
	}
	public void setRight2ButtondrawableRight(int right2ButtondrawableRight) {
		this.right2ButtondrawableRight = right2ButtondrawableRight;
	}
	public int getRight2ButtonBackground() {
		return right2ButtonBackground;
	}
	public void setRight2ButtonBackground(int right2ButtonBackground) {
		this.right2ButtonBackground = right2ButtonBackground;
	}
	public int getRight2ButtondrawableLeft() {
		return right2ButtondrawableLeft;
	}
	public void setRight2ButtondrawableLeft(int right2ButtondrawableLeft) {
		this.right2ButtondrawableLeft = right2ButtondrawableLeft;
	}
	public int getRight2ButtondrawableTop() {
		return right2ButtondrawableTop;
	}
	public void setRight2ButtondrawableTop(int right2ButtondrawableTop) {
		this.right2ButtondrawableTop = right2ButtondrawableTop;
	}
	/**
	 * Pairs with getRightButtonBackground, which is declared further up.
	 */
	public void setRightButtonBackground(int rightButtonBackground) {
		this.rightButtonBackground = rightButtonBackground;
	}
	public String getRightButtonLable() {
		return rightButtonLable;
	}
	public void setRightButtonLable(String rightButtonLable) {
		this.rightButtonLable = rightButtonLable;
	}
	public int getRightButtonTextSize() {
		return rightButtonTextSize;
	}
	public void setRightButtonTextSize(int rightButtonTextSize) {
		this.rightButtonTextSize = rightButtonTextSize;
	}
	public int getRightButtonTextColor() {
		return rightButtonTextColor;
	}
	public void setRightButtonTextColor(int rightButtonTextColor) {
		this.rightButtonTextColor = rightButtonTextColor;
	}
	/**
	 * The title bar background defaults to -1 and is stored unchecked.
	 */
	public int getTopViewBackground() {
		return topViewBackground;
	}
	public void setTopViewBackground(int topViewBackground) {
		this.topViewBackground = topViewBackground;
	}
	/**
	 * The left button's drawable accessors follow, each holding one of its four slots with a
	 * default of 0.
	 */
	public int getLeftButtondrawableLeft() {
		return leftButtondrawableLeft;
	}
	public void setLeftButtondrawableLeft(int leftButtondrawableLeft) {
		this.leftButtondrawableLeft = leftButtondrawableLeft;
	}
	public int getLeftButtondrawableRight() {
		return leftButtondrawableRight;
	}
	public void setLeftButtondrawableRight(int leftButtondrawableRight) {
		this.leftButtondrawableRight = leftButtondrawableRight;
	}
	/**
	 * The right button's left and right drawables start at 0, like the left button's.
	 */
	public int getRightButtondrawableLeft() {
		return rightButtondrawableLeft;
	}
	public void setRightButtondrawableLeft(int rightButtondrawableLeft) {
		this.rightButtondrawableLeft = rightButtondrawableLeft;
	}
	public int getRightButtondrawableRight() {
		return rightButtondrawableRight;
	}
	public void setRightButtondrawableRight(int rightButtondrawableRight) {
		this.rightButtondrawableRight = rightButtondrawableRight;
	}
	public int getLeftButtondrawableTop() {
		return leftButtondrawableTop;
	}
	public void setLeftButtondrawableTop(int leftButtondrawableTop) {
		this.leftButtondrawableTop = leftButtondrawableTop;
	}
	public int getLeftButtondrawableBoom() {
		return leftButtondrawableBoom;
	}
	public void setLeftButtondrawableBoom(int leftButtondrawableBoom) {
		this.leftButtondrawableBoom = leftButtondrawableBoom;
	}
	/**
	 * The top and Boom slots of the right button complete its four drawables.
	 */
	public int getRightButtondrawableTop() {
		return rightButtondrawableTop;
	}
	public void setRightButtondrawableTop(int rightButtondrawableTop) {
		this.rightButtondrawableTop = rightButtondrawableTop;
	}
	public int getRightButtondrawableBoom() {
		return rightButtondrawableBoom;
	}
	public void setRightButtondrawableBoom(int rightButtondrawableBoom) {
		this.rightButtondrawableBoom = rightButtondrawableBoom;
	}
	/**
	 * The four padding getters come first and their setters follow. Each side is read and written
	 * on its own, with no combined setter.
	 */
	public int getRightButtonPaddingLeft() {
		return rightButtonPaddingLeft;
	}
	public int getRightButtonPaddingTop() {
		return rightButtonPaddingTop;
	}
	public int getRightButtonPaddingRight() {
		return rightButtonPaddingRight;
	}
	public int getRightButtonPaddingBottom() {
		return rightButtonPaddingBottom;
	}
	/**
	 * Any int is stored, so negative padding is kept. The default for each side is 0.
	 */
	public void setRightButtonPaddingLeft(int rightButtonPaddingLeft) {
		this.rightButtonPaddingLeft = rightButtonPaddingLeft;
	}
	public void setRightButtonPaddingTop(int rightButtonPaddingTop) {
		this.rightButtonPaddingTop = rightButtonPaddingTop;
	}
	public void setRightButtonPaddingRight(int rightButtonPaddingRight) {
		this.rightButtonPaddingRight = rightButtonPaddingRight;
	}
	/**
	 * The bottom padding setter is the last accessor, and the class holds no other logic.
	 */
	public void setRightButtonPaddingBottom(int rightButtonPaddingBottom) {
		this.rightButtonPaddingBottom = rightButtonPaddingBottom;
	}
	
	
}
