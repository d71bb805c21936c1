// Stand-in of the platform's group-reduce collector (kd.bos.algo) for running the plugins here: each collected array is one output row.
package kd.bos.algo;

public interface Collector {
    void collect(Object[] values);
}
