package main;

public final class FrameInfo
{
	public byte xShift, yShift;
	public int duration;
	public byte flags;
	public int frameCount;
	public boolean looping;
	public int frameTime;
}
