/*
 * Defines four player status constants: IDLE, PLAY, PAUSE and PREPARE.
 */
package pribevan.component.player;

public enum WYPlayerStatusEnum {
	IDLE, PLAY, PAUSE, PREPARE
}
