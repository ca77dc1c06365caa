/*
 * Single callback that receives the finished packet, whatever its result.
 */
package cn.evledex.core.net;

/**
 * 请求完成（成功或失败）时收到通知
 */
public interface ReceiveListener {
	void onReceive(Packet packet);
}
