/*
 * Plays one sprite animation for an actor. init binds a Sprite from GameCanvas.animations and
 * starts an animation. update draws the current frame, advances timing through nextFrame, then
 * switches the animation to match the actor's currentState. setAnimation resets step, ticks and
 * currentFrame and recomputes the hit box and box offsets, and both of those depend on flipFlags.
 */
package main;

public final class AnimationTrack
{
	Sprite sprite;
	private Sprite frameData;
	int spriteType;
	int spriteIndex;
	boolean[] flipFlags;
	private int[] hitBox; 
	private int maxSpeed = 40;
	int posX;
	int posY;
	private int boxLeft, boxTop, boxRight, boxBottom;
	int currentFrame; // текущий фрейм анимации
	private byte ticks; // тики текущего кадра
	int animIndex; // номер анимации
	private int step;
	private boolean finished;
	
	public AnimationTrack()
	{
		flipFlags = new boolean[4];
		hitBox = new int[4];
	}
	
	public final void init(int posX, int posY, short spriteIndex, short animIndex, boolean flipX, int spriteType)
	{
		frameData = new Sprite();
		this.spriteType = spriteType;
		this.spriteIndex = spriteIndex;
		sprite = GameCanvas.animations[this.spriteIndex];
		this.animIndex = animIndex;
		flipFlags[0] = flipX;
		flipFlags[1] = false;
		flipFlags[2] = false;
		flipFlags[3] = true;
		
		this.posX = posX;
		this.posY = posY;
		setAnimation(this.animIndex, 1);
	}
	
	public final void update(int posX, int posY, boolean flipX)
	{
		// Draws with the flipX passed in rather than flipFlags[0], and before advancing, so the
		// frame shown is the one current at the start of the call.
		sprite.draw(posX, posY, flipX, flipFlags[1], currentFrame);
		nextFrame(false);
		// In states 14 and 15 the animation keeps running but is never switched.
		if (CardGame.state != 14 && CardGame.state != 15)
		{
			int anim = 0;
			// Maps actor state to animation: 0 to 1, 1 to 2, 2 to 3 or 4, and 3 to 0; any other
			// state leaves anim at 0.
			switch (GameCanvas.gameState.actors[spriteType].currentState)
			{
				case 0:
				{
					anim = 1;
					break;
				}
				
				case 1:
				{
					anim = 2;
					break;
				}
				
				case 2:
				{
					// The pick is redone on every call, so in state 2 the animation restarts
					// whenever the new pick differs from the one playing.
					anim = GraphicsUtil.randomInt(1) == 0 ? 3 : 4;
					break;
				}
				
				case 3:
				{
					anim = 0;
					break;
				}
			}
			
			// Only a change restarts the animation, so an unchanged one keeps its step and ticks
			// instead of rewinding every frame.
			if (animIndex != anim)
			{
				setAnimation(anim, 1);
			}
		}
	}
	
	/**
	 * Returns -1 when there is no frame or the tick counter is negative. Each call counts one
	 * tick, and reaching the step's duration moves to the next step, wrapping to 0. With duration
	 * 3, the first two calls return the same frame and the third advances and resets ticks. An
	 * out-of-range step reports duration -1, so it advances on every call.
	 */
	final int nextFrame(boolean pixelsOnly)
	{
		if (currentFrame == -1)
		{
			return -1;
		}
		
		if (ticks < 0) return -1;
		
		ticks++;
		if (ticks < sprite.getStepTicks(animIndex, step))
		{
			return currentFrame;
		}
		
		step++;
		if (step >= sprite.stepCounts[animIndex])
		{
			step = 0;
		}
		// Frame indices are masked to 0..255 here, unlike the value setAnimation stores directly.
		currentFrame = sprite.getStepFrame(animIndex, step) & 0xFF;
		ticks = 0;
		return currentFrame;
	}
	
	/**
	 * anim -1 stops playback with no frame and a zeroed hit box. Otherwise it rewinds to step 0
	 * and reads four box offsets per animation from offsetData, so animation 2 uses entries 8 to
	 * 11. Horizontal flip negates left and right; vertical flip negates top and bottom.
	 */
	final void setAnimation(int anim, int mode)
	{
		animIndex = anim;
		if (animIndex == -1)
		{
			currentFrame = -1;
			step = -1;
			computeHitBox(true);
			return;
		}
		
		step = 0;
		ticks = 0;
		currentFrame = sprite.getStepFrame(animIndex, step);
		finished = false;
		computeHitBox(true);
		
		boxLeft = sprite.offsetData[animIndex << 2];
		if (flipFlags[0])
		{
			boxLeft = -boxLeft;
		}
		
		boxTop = sprite.offsetData[(animIndex << 2) + 1];
		if (flipFlags[1])
		{
			boxTop = -boxTop;
		}
		
		boxRight = sprite.offsetData[(animIndex << 2) + 2];
		if (flipFlags[0])
		{
			boxRight = -boxRight;
		}
		
		boxBottom = sprite.offsetData[(animIndex << 2) + 3];
		if (flipFlags[1])
		{
			boxBottom = -boxBottom;
		}
	}
	
	private int[] computeHitBox(boolean pixelsOnly)
	{
		for (int i=0; i<4; i++)
		{
			hitBox[i] = 0;
		}
		
		short[] frameBounds = sprite.frameBounds;
		if (currentFrame == -1 || frameBounds == null) return hitBox;
		
		// Each frame owns 8 bounds entries; entries 1 and 3 are copied as-is because only
		// horizontal flip is applied.
		hitBox[1] = frameBounds[(currentFrame << 3) + 1];
		hitBox[3] = frameBounds[(currentFrame << 3) + 3];
		
		// Mirroring swaps and negates the horizontal edges: left -10 and right 6 become -6 and 10.
		// The byte cast keeps only the low 8 bits, so results outside -128..127 wrap.
		if (flipFlags[0])
		{
			hitBox[0] = (byte)-frameBounds[(currentFrame << 3) + 2];
			hitBox[2] = (byte)-frameBounds[currentFrame << 3];
		}
		else
		{
			hitBox[0] = frameBounds[currentFrame << 3];
			hitBox[2] = frameBounds[(currentFrame << 3) + 2];
		}
		
		return hitBox;
		
	}
}
