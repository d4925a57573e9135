/*
 * One goods category for a shop page, with an int id, a name and a selection flag that starts
 * false.
 */
package com.priberio.qccheck.core.http.HttpClass;

import java.io.Serializable;

/**
 * 商铺界面中的商品类库
 */
public class ShopGoodsType implements Serializable {
    public int id=0;
    public String goodsName=null;
    public boolean chooseState=false;//选择状态
}
