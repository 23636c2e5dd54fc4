/*
 * Integer codes for user reactions to a song, saved as the attitude type of logged rows.
 */
package pribevan.component.attitude;

public class AttitudeEnum {
	public final static int unlike = -2;//不喜欢
	public final static int delete = -1;//删除
	public final static int like = 2;//喜欢
	public final static int next = 5;//跳过
	public final static int share = 6;
	public final static int loop = 7;//循环
}
