/*
 * Holds the animation state of one sprite instance. init binds a Sprite from GameCanvas.animations
 * by spriteType and starts an animation through setAnimation. setAnimation rewinds the step and
 * tick counters, recomputes the hit box and, when mode asks, refreshes the box offsets. The
 * counters are package-visible, and no method here advances them.
 */
package main;

public final class MoveState
{
	Sprite sprite; // данные анимации
	private Sprite frameData;
	int spriteType; // индекс данных анимации
	boolean[] flipFlags; // [0] - отражение по х, [1] - по у
	private int[] hitBox; // хитбокс
	private int maxSpeed = 40;
	int posX; // позиция по х
	int posY; // позиция по у
	private int boxLeft, boxTop, boxRight, boxBottom;
	int currentFrame; // текущий фрейм анимации
	byte ticks; // тики текущего кадра
	int animIndex; // номер анимации
	int step;
	private boolean finished;
	boolean dirty;
	
	public MoveState()
	{
		flipFlags = new boolean[4];
		hitBox = new int[4];
	}
	
	public final void init(int posX, int posY, short spriteType, short animIndex, boolean flipX, boolean flipY, int playFlags)
	{
		frameData = new Sprite();
		this.spriteType = spriteType;
		this.sprite = GameCanvas.animations[this.spriteType];
		this.animIndex = animIndex;
		flipFlags[0] = flipX;
		flipFlags[1] = false;
		flipFlags[2] = false;
		// flipY goes to slot 3, while vertical mirroring of the box reads slot 1, which init sets
		// to false.
		flipFlags[3] = flipY;
		
		this.posX = posX;
		this.posY = posY;
		setAnimation(this.animIndex, 1);
	}
	
	final void setAnimation(int anim, int mode)
	{
		// Every call clears dirty, including the -1 case.
		dirty = false;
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
		
		// Only mode bit 0 refreshes the box offsets; with it clear they keep the previous
		// animation's values. init passes 1.
		if ((mode & 1) > 0)
		{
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
	}
	
	private int[] computeHitBox(boolean pixelsOnly)
	{
		for (int i=0; i<4; i++)
		{
			hitBox[i] = 0;
		}
		
		short[] frameBounds = sprite.frameBounds;
		if (currentFrame == -1 || frameBounds == null) return hitBox;
		
		hitBox[1] = frameBounds[(currentFrame << 3) + 1];
		hitBox[3] = frameBounds[(currentFrame << 3) + 3];
		
		if (flipFlags[0])
		{
			// When flipped horizontally, left and right swap and change sign, each truncated to a
			// byte.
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
