/*
 * Plain pair of an int index and a float weight; the two-argument constructor takes the weight
 * first, then the index.
 */
package cn.com.ralvilix.widget;

/**
 * 一个索引及其权重值。
 */
public final class WeightedSlot
{
    /**
     * 索引
     */
    public int index = 0;

    /**
     * 权重值
     */
    public float weight = 0F;

    public WeightedSlot()
    {
    }

    public WeightedSlot(float weight, int index)
    {
        this.index = index;
        this.weight = weight;
    }
}
