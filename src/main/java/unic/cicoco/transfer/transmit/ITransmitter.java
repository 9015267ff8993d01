/*
 * Lifecycle contract for a transfer: start, stop, pause, resume and destroy, each with no
 * arguments.
 */
package unic.cicoco.transfer.transmit;

public interface ITransmitter {
    /**
     * 开始
     */
    void start();

    /**
     * 停止
     */
    void stop();

    /**
     * 暂停
     */
    void pause();

    /**
     * 恢复
     */
    void resume();

    /**
     * 销毁
     */
    void destroy();
}
