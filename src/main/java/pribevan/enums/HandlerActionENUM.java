package pribevan.enums;

/*
 * all the actions done by handler
 * they are used only in handler to process events,
 * and can be accessed like below:
 * HandlerActionENUM.xxx, and with import pribevan.enums.HandlerActionENUM
 */
public class HandlerActionENUM{
	public static final int RECOVERFLOW = 1;
	public static final int UPDATECOVERITEM=2;
	public static final int INITCONTAINER=3;
	public static final int STARTPLAY=4;
	public static final int PLAYERERROR=5;
	public static final int AUTOPLAY=6;
}
