package com.nordedex.bowling;

import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * Holds the figures, textures, actions and transforms for one scene.
 */
public final class ModelSet {
	Figure playerFigure;
	Figure ballFigure;
	Figure hoopFigure;
	Figure courtFigure;
	Figure shadowFigure;
	Figure sceneFigure;
	Effect3D effect;
	
	Texture textureA;
	Texture textureB;
	Texture textureC;
	Texture textureD;
	Texture textureE;
	Texture textureF;

	ActionTable playerActions;
	ActionTable ballActions;
	ActionTable hoopActions;
	ActionTable courtActions;
	ActionTable shadowActions;

	FigureLayout playerLayout;
	FigureLayout ballLayout;
	FigureLayout hoopLayout;
	FigureLayout courtLayout;

	AffineTrans rollTrans;
	AffineTrans pitchTrans;
	AffineTrans yawTrans;
	AffineTrans[] bodyTrans = new AffineTrans[10];
	AffineTrans spinTrans;
	int[] triangleIndices = {0, 0, 1};
	int[] boneIndices = {0};
	int[] colors = {0, 128, 128, 128, 128, 0, 0, 0};
	/**
	 * Four corners given as x,y,z triples, all at y = 3600.
	 */
	int[] vertexA = {-3000, 3600, 0, 3000, 3600, 0, 3000, 3600, 3000, -3000, 3600, 3000};
	/**
	 * Four corners given as x,y,z triples, all at x = 3000.
	 */
	int[] vertexB = {3000, 3600, 0, 3000, -3600, 0, 3000, -3600, 3000, 3000, 3600, 3000};
	int timeValue = 0;
	int timeValueB = 0;
	Vector3D cameraPosition;
	Vector3D cameraUp;
	Vector3D lightDirection;
	boolean[] visible = new boolean[10];
	boolean playerLoaded = false;
	boolean ballLoaded = false;
	boolean hoopLoaded = false;
	boolean courtLoaded = false;
	boolean shadowLoaded = false;
	int cameraX;
	int cameraY;
	int cameraZ;
	int upX;
	int upY;
	int upZ;
	int tiltX;
	int tiltY;
	int tiltZ = 0;
	int hoopHeight = 2350;
	int ballRadius = 80;
	int offsetX = 0;

	public ModelSet() {
		this.cameraX = 100;
		this.cameraY = -1500;
		this.cameraZ = 300;
		this.upX = 0;
		// 4096 appears to be the fixed-point 1.0 here, so the up vector is mostly +Y with a slight
		// -Z tilt, and the light points along +Z.
		this.upY = 4096;
		this.upZ = -228;
		this.cameraPosition = new Vector3D(this.cameraX, this.cameraY, this.cameraZ);
		this.cameraUp = new Vector3D(this.upX, this.upY, this.upZ);
		this.lightDirection = new Vector3D(0, 0, 4096);
	}
}
