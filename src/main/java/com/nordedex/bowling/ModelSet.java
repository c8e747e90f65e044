/*
 * Holds the figures, textures, action tables, layouts and transforms of a 3D bowling scene, with
 * visibility flags and camera data. The constructor only builds the eye, center and up vectors
 * from the int fields, and every other object reference stays null until assigned.
 */
package com.nordedex.bowling;

import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class ModelSet {
	Figure alleyFigure;
	Figure arrowFigure;
	Figure heldBallFigure;
	Figure babeFigure;
	Figure pinFigure;
	Figure ballFigure;
	Effect3D effect;
	
	Texture alleyTexture;
	Texture babeTexture;
	Texture aiBabeTexture;
	Texture ballTexture;
	Texture pinTexture;
	Texture skyTexture;

	ActionTable arrowFall;
	ActionTable arrowDir;
	ActionTable ballMotion;
	ActionTable babeMotion;
	ActionTable arrowSpin;

	FigureLayout alleyLayout;
	FigureLayout ballLayout;
	FigureLayout arrowLayout;
	FigureLayout pinLayout;

	AffineTrans camera;
	AffineTrans worldTrans;
	AffineTrans arrowTrans;
	/**
	 * One transform slot per pin, all ten null until filled.
	 */
	AffineTrans[] pinTrans = new AffineTrans[10];
	AffineTrans ballTrans;
	int[] skyNormals = {0, 0, 1};
	int[] skyColors = {0};
	/**
	 * Four u,v pairs, one per corner of each sky quad.
	 */
	int[] skyTexCoords = {0, 128, 128, 128, 128, 0, 0, 0};
	/**
	 * Four x,y,z corners: a quad 6000 wide at y = 3600, from z 0 to 3000.
	 */
	int[] skyQuad1 = {-3000, 3600, 0, 3000, 3600, 0, 3000, 3600, 3000, -3000, 3600, 3000};
	/**
	 * Four corners at x = 3000, from y -3600 to 3600 and z 0 to 3000, so the two quads meet along
	 * the edge x = 3000, y = 3600.
	 */
	int[] skyQuad2 = {3000, 3600, 0, 3000, -3600, 0, 3000, -3600, 3000, 3000, 3600, 3000};
	int posture = 0;
	int spinAngle = 0;
	Vector3D eye;
	Vector3D center;
	Vector3D up;
	boolean[] pinVisible = new boolean[10];
	boolean ballVisible = false;
	boolean arrowVisible = false;
	boolean heldBallVisible = false;
	boolean babeVisible = false;
	boolean pinsVisible = false;
	int eyeX;
	int eyeY;
	int eyeZ;
	int centerX;
	int centerY;
	int centerZ;
	int rollX;
	int rollY;
	int camStep = 0;
	int offsetY = 2350;
	int offsetZ = 80;
	int offsetX = 0;

	public ModelSet() {
		this.eyeX = 100;
		this.eyeY = -1500;
		this.eyeZ = 300;
		this.centerX = 0;
		// 4096 appears to be the fixed-point 1.0 here, so the view is mostly along +Y with a slight
		// -Z tilt, and the up vector points along +Z.
		this.centerY = 4096;
		this.centerZ = -228;
		// The vectors take copies of the int values, so later changes to eyeX or centerX do not
		// move the camera unless the vectors are set again.
		this.eye = new Vector3D(this.eyeX, this.eyeY, this.eyeZ);
		this.center = new Vector3D(this.centerX, this.centerY, this.centerZ);
		this.up = new Vector3D(0, 0, 4096);
	}
}
