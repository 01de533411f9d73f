/*
 * Plain holder of public fields with no methods or rules of its own.
 */
package main;

public final class FrameInfo
{
	public byte baseMultiplier, firstRival;
	public int mapX;
	public byte secondRival;
	public int mapY;
	public boolean visited;
	public int rivalScore;
}
