/*
 * Holds the database adapter used by TSLDBModule in an eagerly created singleton.
 * getTSLDBAdapterInterface falls back to creating TSLDBAdapterIml when none has been set, and
 * setTSLDBAdapterInterface replaces the adapter and returns the singleton for chaining.
 */
package com.lanrelor.mrdc.teslacore.tesladb;

/**
 * TSL数据库模块管理类
 */
public class TSLDBModuleManager {
    TSLDBAdapterInterface tsldbAdapterInterface;
    private static TSLDBModuleManager ourInstance = new TSLDBModuleManager();

    public static TSLDBModuleManager getInstance() {
        return ourInstance;
    }

    private TSLDBModuleManager() {

    }

    /**
     * 获取数据库操作适配器接口
     *
     * @return 数据库操作适配器接口，未设置时为默认实现
     */
    public TSLDBAdapterInterface getTSLDBAdapterInterface() {
        // Setting null makes the next get create a fresh default adapter.
        if (tsldbAdapterInterface == null) {
            tsldbAdapterInterface = new TSLDBAdapterIml();
        }
        return tsldbAdapterInterface;
    }

    /**
     * 设置数据库操作适配器接口
     *
     * @param tsldbAdapterInterface 数据库操作适配器接口
     * @return 管理类单例
     */
    public TSLDBModuleManager setTSLDBAdapterInterface(TSLDBAdapterInterface tsldbAdapterInterface) {
        this.tsldbAdapterInterface = tsldbAdapterInterface;
        return TSLDBModuleManager.getInstance();
    }
}
