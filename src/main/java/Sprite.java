/*
 * Draws a sprite and tests its collisions using the tables of a SpriteSheet. A row of sheet.frames
 * holds a step count at column 1 and, from column 4, one sequence index per step. A row of
 * sheet.sequences holds a module count at column 1 and a part count at column 2, then four-value
 * modules from column 8 followed by four-value part boxes. nextStep and resetSequence select the
 * sequence for the current step, and paintAt and collidesWith read that row.
 */
import javax.microedition.lcdui.Graphics;

public final class Sprite
{
	private SpriteSheet sheet;
	private boolean visible;
	private int x;
	private int y;
	/**
	 * Zero leaves module offsets and draw codes unchanged in paintAt; other values are passed to
	 * Geometry.transformBox and used as a column of SpriteRenderer.TRANSFORM_MAP.
	 */
	private byte transform;
	private int frame;
	private int sequence; 
	private int step;

	public Sprite(SpriteSheet sheet)
	{
	    this.sheet = sheet;
		this.visible = true;
	}

	public final void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public final int getX()
	{
		return this.x;
	}

	public final int getY()
	{
		return this.y;
	}

	public final void setFrame(int index)
	{
		// An out-of-range index prints a blank line and leaves frame and step as they were; a
		// valid one does not change sequence until resetSequence or nextStep runs.
		if(index >= 0 && index < sheet.frameCount)
		{		
			frame = index;
			step = 0;
		}
		else
		{
		    System.out.println("");
		}
	}

	public final int getFrame()
	{
		return frame;
	}

	private void setSequence(int sequence)
	{
		if(sequence >= 0 && sequence < sheet.sequenceCount)
		{		
		    this.sequence = sequence;				
		}
		else
		{
		    System.out.println("");
		}
	}

	public final void resetSequence(int index)
	{
	    // A frame with no steps throws here rather than reading past the step list.
	    if (0 >= getFrameCount())
	    {
	        System.out.println("");
	        throw new ArrayIndexOutOfBoundsException(); 
	    }
		
		this.step = 0;		
		setSequence(getFrameAt(step));	
	}

	public final int getStep()
	{
		return step;
	}
	
	private int getFrameAt(int step)
	{		
		// Step entries start at column 4 of the frame row.
		return sheet.frames[frame][step + 4];
	}

	public final int getFrameCount()
	{		
		return sheet.frames[frame][1];		
	}

	public final void nextStep()
	{	
		// Wraps around, so with 3 steps step 2 goes back to 0; a zero step count makes % throw
		// ArithmeticException.
		step = (step + 1) % getFrameCount();		
		setSequence(getFrameAt(step));
	}

	private int[] getPartBox(int index)
	{		
    	// Part boxes follow the modules, so with 2 modules part 0 starts at 8 + 8 + 0 = 16.
    	int n = 8 + (sheet.sequences[sequence][1] << 2) + (index << 2);
		
	    int x1 = sheet.sequences[sequence][n];
	    int y1 = sheet.sequences[sequence][n + 1];
	    int x2 = sheet.sequences[sequence][n + 2];
	    int y2 = sheet.sequences[sequence][n + 3];
	    int[] box = Geometry.transformBox(new int[] {x1, y1, x2, y2}, transform);
		
	    // Only the first two values are moved by the sprite position.
	    box[0] += x;
	    box[1] += y;
	    
	    return box;
	}

	private int getPartCount()
	{
		return sheet.sequences[getFrameAt(step)][2];				 
	}
	
	public final boolean collidesWith(Sprite other, int n, int m, boolean flag)
	{
		// If either sprite is hidden the result is false; otherwise the first part box of each
		// sprite is compared, and a sequence with no parts throws.
		if(other.visible && visible)
		{
			if(0 >= getPartCount())
			{
			    System.out.println("" + sequence);
			    throw new ArrayIndexOutOfBoundsException();
			}

			// only the first collision box of each sprite is compared
			int[] box = other.getPartBox(0);
			int bx1 = box[0], by1 = box[1], bx2 = box[2], by2 = box[3];
			int i = 0;

			if(i >= 0 && i < getPartCount())
			{
				box = getPartBox(i);
				return Geometry.intersects(bx1, by1, bx2, by2, box[0], box[1], box[2], box[3]);
			}

			System.out.println("" + sequence);
			throw new ArrayIndexOutOfBoundsException();
		}

		return false;
	}
	  
	public final void setTransform(byte transform)
	{
		this.transform = transform;
	}

	public final void paint(Graphics graphics)
	{
		if(visible) paintAt(graphics, x, y);
	}

	public final void paintAt(Graphics graphics, int x, int y)
	{
		// Each module holds a region index, an x and y offset, and flip or rotation flags, read in
		// groups of four from column 8.
		for(int sequence = this.sequence, n = 0, i = 8; n < sheet.sequences[sequence][1]; n++, i += 4)
		{
		    int region = sheet.sequences[sequence][i];
		    int dx = sheet.sequences[sequence][i + 1];
			int dy = sheet.sequences[sequence][i + 2];
			byte t = 0;
			
			// map the module's flip/rotation flags to a draw transform
			switch(sheet.sequences[sequence][i + 3])
			{
			
			  case 1:
			    t = 6;
			    break;
			    
			  case 2:
			    t = 4;
			    break;

			  case 3:
			    t = 2;
			    break;
			    
			  case 4:
			    t = 7;
			    break;
			    
			  case 5:
			    t = 1;
			    break;
			    
			  case 6:
			    t = 3;
			    break;
			    
			  case 7:
			    t = 5;
			    break;
			    
			  default:
			    break;
			}
			
			int sx = sheet.regions[region][0];
			int sy = sheet.regions[region][1];
			int w = sheet.regions[region][2];
			int h = sheet.regions[region][3];
			
			// With a sprite transform, width and height are swapped for odd draw codes before the
			// offset is moved; for example, flag 4 gives code 7, so tw becomes h. The module's
			// code is then combined with the sprite transform through TRANSFORM_MAP.
			if (this.transform != 0)
			{		
			    int tw = w;
			    int th = h;

			    if (t == 1 || t == 3 || t == 5 || t == 7)
			    {
	                tw = h;
	                th = w;
			    }

			    t = SpriteRenderer.TRANSFORM_MAP[t][this.transform];
			    int[] box = Geometry.transformBox(new int[] { dx, dy, tw, th }, this.transform);
				dx = box[0];
				dy = box[1];
			}

			// The source rectangle keeps the region's own width and height, and only the
			// destination point uses the transformed offset.
			SpriteRenderer.drawRegion(graphics, sheet.image, x + dx, y + dy, sx, sy, w, h, t, Graphics.TOP | Graphics.LEFT);						
		}
	}					
}
