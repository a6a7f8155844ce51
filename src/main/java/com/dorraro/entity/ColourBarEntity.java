/*
 * Plain public fields describing one user level: id, name, image, resource.
 */
package com.dorraro.entity;

public class ColourBarEntity {
	
	public int id; //用户等级
	public String title; //用户等级名字
	public String imageName; //资源图片
	public int resources;

}
