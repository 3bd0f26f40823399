package de.peldatec.common.game.scene;

import de.peldatec.common.util.Rectangle;

import java.util.Vector;

/**
 * A group of sprites that are handled as a single entity
 * 
 */
public class SpriteGroup
        implements Node {
	/**
	 * the children of this group
	 */
	protected final Vector<Node> children = new Vector<Node>();
	
	/**
	 * Bounds of the group
	 */
	protected final Rectangle bounds = new Rectangle();
	
  private final Vector listeners = new Vector();

    /** the assigned collision info */
    private CollisionInfo collision = new CollisionInfo(false,0);
    
    /**
     * Creates a new instance of SpriteGroup
     */
    public SpriteGroup() {
    }
    
    /**
     * Creates a new sprite group from a list of nodes
     * 
     * @param nodes		a list of nodes to initialize the sprite group with
     */
    public SpriteGroup(final Vector nodes) {
    	// Each node goes through add() so the bounds grow to enclose it. An add() overridden in a
    	// subclass also runs here, during construction.
    	for (int i = 0, len = nodes.size(); i < len; ++i) {
    		add((Node) nodes.elementAt(i));
    	}
    }
    
    /**
     * @return  clones of the children, each at the position of its original
     */
    protected Vector cloneChildren() {
    	final Vector copies = new Vector();

    	for (int i = 0, len = children.size(); i < len; ++i) {
    		final Node child = children.elementAt(i);
    		final Node copy = (Node) child.clone();

    		copy.setPosition(child.getX(), child.getY());
    		copies.addElement(copy);
    	}
    	return copies;
    }

    /**
     * Only the collision info is passed on, shared by reference. Children reach the copy through
     * its constructor instead.
     */
    protected void copyStateTo(SpriteGroup copy) {
		// assign collision info
		copy.collision = collision;
	}
    
    /**
     * Add a sprite to the group
     */
    public void add(final Node sprite) {
    	// Bounds update and append share one lock, so concurrent adds keep the bounds enclosing
    	// every child.
    	synchronized (this) {
    		// enlarge boundaries if necessary
    		bounds.union(sprite.getX(), sprite.getY(), sprite.getWidth(), sprite.getHeight());

    		children.addElement(sprite);
    	}
    }
    
	/**
     * Draw the sprite group
     * 
     * @param g     graphics context to use
     * @param clip  area to clip the drawings to
     */
    @Override
    public void render(final Object g, final Rectangle clip) {
    	for (int i = 0, len = children.size(); i < len; ++i) {
    		children.elementAt(i).render(g, clip);
    	}
    }
    
    /**
     * Translate the sprite
     * 
     * @param transX	    number of pixels to move horizontally
     * @param transY	    number of pixels to move vertically
     */
    @Override
    public void translate(final int transX, final int transY) {
    	// Zero moves are skipped. Only the bounds origin moves while width and height stay, and
    	// every child is shifted by the same amount.
    	if (transX != 0 || transY != 0) {
    		bounds.setLocation(getX() + transX, getY() + transY);

    		for (int i = 0, len = children.size(); i < len; ++i) {
    			children.elementAt(i).translate(transX, transY);
    		}
    	}
    }

    /**
     * @return the entire width of this sprite group
     */
    @Override
    public int getWidth() {
    	return bounds.getWidth();
    }
    
	@Override
	public Object clone() {
		// The clone holds copies of the children, so translating the clone leaves this group's
		// children where they are.
		SpriteGroup copy = new SpriteGroup(cloneChildren());
		
		// copy state of this group to the clone
		copyStateTo(copy);

		return copy;
	}
   
    /**
     * @return the entire height of this sprite group
     */
    @Override
    public int getHeight() {
    	return bounds.getHeight();
    }

    /** Returns the assigned collision info */
    @Override
    public final CollisionInfo getCollision() {
        return collision;
    }

		/**
     * @return  true if at least one child is subject to collision checks
     */
    @Override
    public boolean isCollidable() {
    	boolean result = false;
    	
    	// Stops at the first collidable child, so an empty group is never collidable.
    	for (int i = 0, len = children.size(); !result && i < len; ++i) {
    		result = children.elementAt(i).isCollidable();
    	}
    	
    	return result;
    }
    
    /**
     * Set the position of the sprite group
     * 
     * @param x x coordinate to set
     * @param y y coordinate to set
     */
    @Override
    public void setPosition(final int x, final int y) {
    	// An absolute move becomes a relative translate. At (10,20), setPosition(15,20) shifts all
    	// children by (5,0).
    	translate(x - getX(), y - getY());
    }
    
    /**
     * @return  current x coordinate of the sprite group
     */
    @Override
    public int getX() {
        return bounds.getX();
    }

    /**
     * @return  current y coordinate of the sprite group
     */
    @Override
    public int getY() {
        return bounds.getY();
    }

}
