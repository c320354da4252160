/*
 * Mutable holder for one picture slot, filled entirely through setters by the code that picks and
 * uploads images. The decoded Bitmap is kept on the bean itself, so a list of these keeps every
 * decoded picture in memory while the list lives.
 */
package com.mc.bean;

import android.graphics.Bitmap;

/**
 * 一张图片(上传用)；hasDel为false时是"添加"占位图。上传后id、imgpath、extName来自uploadimg.ashx
 */
public class AddPicBean {

	private int id;// 图片id (imgID)
	private String imgpath;// 图片地址 (imgUrl)
	private String extName;// 扩展名
	private Bitmap btm;// 显示的图片
	private boolean hasDel;// 已上传、可删除

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}

	public String getExtName() {
		return extName;
	}

	public void setExtName(String extName) {
		this.extName = extName;
	}

	public Bitmap getBtm() {
		return btm;
	}

	public void setBtm(Bitmap btm) {
		this.btm = btm;
	}

	public boolean isHasDel() {
		return hasDel;
	}

	public void setHasDel(boolean hasDel) {
		this.hasDel = hasDel;
	}

}
