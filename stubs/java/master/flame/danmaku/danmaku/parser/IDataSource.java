// Stand-in for DanmakuFlameMaster's data source type (master.flame.danmaku, not served).
package master.flame.danmaku.danmaku.parser;

public interface IDataSource<T> {
    T data();

    void release();
}
