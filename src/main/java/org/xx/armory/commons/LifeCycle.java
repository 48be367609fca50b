package org.xx.armory.commons;

/**
 * 生命周期接口，定义了标准的状态变迁和行为<br>
 * <br>
 * 标准的生命周期可视为如下状态机： <br>
 * <br>
 * 
 * <pre>
 * +-------------+ initialize +--------+ dispose +-----------+
 * |   UNBORN    | +--------> | ACTIVE | +-------> | CLOSED (X)|
 * +-------------+            +--------+         +-----------+
 * </pre>
 *
 */
public interface LifeCycle extends AutoCloseable {

    /**
     * 初始化资源，触发诞生逻辑
     * 
     * @throws Exception
     *             实现类用于抛出实现特定异常的类型
     */
    public void initialize() throws Exception;

    /**
     * 资源退出，触发关闭逻辑
     * 
     * @throws Exception
     *             实现类用于抛出实现特定异常的类型
     */
    public void dispose() throws Exception;

    /**
     * 资源是否可用
     * 
     * @return true/false
     */
    public boolean isActive();

    /**
     * 提供生命周期的持续时间
     * 
     * @return 资源持续时间
     */
    public long getSurvivalTime();


}
