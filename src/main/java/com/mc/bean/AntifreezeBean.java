package com.mc.bean;

//防冻液
public class AntifreezeBean {
	
}
