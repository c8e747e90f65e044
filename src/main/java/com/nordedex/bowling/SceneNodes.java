/*
 * Holds the M3G world, cameras, sprites and scene groups as package-visible fields for other
 * classes to share, and has no behavior of its own. The pin arrays hold ten slots, which start
 * empty. The active fields start null until other code assigns them.
 */
package com.nordedex.bowling;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.World;

public final class SceneNodes
{

	World world = null;
	Group rootGroup = null;
	Camera camera = null;
	Group ballGroup = null;
	Group shadowGroup = null;
    Sprite3D leftSprite;
    Sprite3D rightSprite;
    Sprite3D shadowSprite;	    
    /**
     * An int index that has no default other than zero.
     */
    int frameIndex;

	Camera backCamera = null;	
	Group wallGroup;
	Group[] pinGroups = new Group[10];
	Group lanesGroup = null;
	Group scoreGroup = null;

	Group menuGroup = null;

	Group effectGroup;	
	/**
	 * Ten slots, one per pin of the opponent's side.
	 */
	Group[] opponentPinGroups = new Group[10];	
	Group hudGroup = null;
	Group titleGroup = null;
	Group overlayGroup = null;    

    Group activeBabeGroup;
	Group activeHeldBallGroup;	
	Group[] activePinGroups;
	Group activeBallGroup;
}
