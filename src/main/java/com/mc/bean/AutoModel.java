/*
 * Holds one car model's ID and name; being Serializable, it can pass through Java object streams.
 */
package com.mc.bean;

import java.io.Serializable;

/**
 * 车型
 *
 */
public class AutoModel implements Serializable{
	/**
	 * Kept fixed so copies serialized earlier still load after compatible edits to the class.
	 */
	private static final long serialVersionUID = -4027243212555069417L;
	private int autoModelID;// 车型ID
	private String autoModelName;// 车型名字

	public int getAutoModelID() {
		return autoModelID;
	}

	public void setAutoModelID(int autoModelID) {
		this.autoModelID = autoModelID;
	}

	public String getAutoModelName() {
		return autoModelName;
	}

	public void setAutoModelName(String autoModelName) {
		this.autoModelName = autoModelName;
	}

}
