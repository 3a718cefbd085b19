/*
 * Shopping cart that keeps goods in a Vector in display order, newest first, and their quantities
 * in a Hashtable keyed by the same stored Goods instances. findGoods matches by getId, not by
 * equals, and returns the stored instance, which is then used as the map key. order and carts must
 * hold the same objects, or unboxing carts.get fails. save writes the contents as JSON to the
 * "CART" preferences, and load clears both collections and rebuilds them from that JSON.
 */
package com.seldator.space.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class Cart implements Serializable{
	private static final long serialVersionUID = -2641505803672293862L;
	
	private Vector<Goods> order = new Vector<Goods>();
	private Hashtable<Goods, Integer> carts = new Hashtable<Goods, Integer>();  

	public int add(Goods goods){
		return add(goods,1);
	}
	
	/**
	 * A goods item already present is moved to the front and its count summed: holding 2 and
	 * adding 3 leaves it first with 5. A new item is put at the front with num.
	 */
	public int add(Goods goods,int num){
		int curNum = 0;
		Goods saveGoods = findGoods(goods);
		if(saveGoods != null){
			order.remove(saveGoods);
			curNum = carts.get(saveGoods);
		}else{
			saveGoods = goods;
		}
		order.add(0,saveGoods);
		carts.put(saveGoods, curNum+num);
		return curNum+num;
	}

	/**
	 * Like add, but an item already present keeps its place in the order; only a new item goes to
	 * the front.
	 */
	public int addWithoutOrder(Goods goods,int num){
		int curNum = 0;
		Goods saveGoods = findGoods(goods);
		if(saveGoods != null){
			curNum = carts.get(saveGoods);
		}else{
			saveGoods = goods;
			order.add(0,saveGoods);
		}
		carts.put(saveGoods, curNum+num);
		return curNum+num;
	}
	
	public int mins(Goods goods){
		return mins(goods, 1);
	}
	
	/**
	 * Returns 0 with no change if the goods are absent. Otherwise the count is clamped at 0, and
	 * at 0 the item is dropped from both collections: 3 minus 5 gives 0 and removes it.
	 */
	public int mins(Goods goods,int num){
		int curNum = 0;
		Goods newGoods = findGoods(goods);
		if(newGoods == null){
			return 0;
		}else{
			curNum = carts.get(newGoods);
		}
		curNum = curNum - num;
		if(curNum < 0){
			curNum = 0;
		}
		if (curNum == 0) {
			order.remove(newGoods);
			carts.remove(newGoods);
		} else {
			carts.put(newGoods, curNum);
		}
		return curNum;
	}
	
	public int getNum(Goods goods){
		Goods newGoods = findGoods(goods);
		return newGoods == null ? 0 : carts.get(newGoods);
	}
	
	/**
	 * Linear scan by id over order. It returns the stored instance, so callers can use it as the
	 * Hashtable key.
	 */
	private Goods findGoods(Goods goods){
		for (int i = 0; i < order.size(); i++) {
			Goods tempGoods = order.get(i);
			if(tempGoods.getId() == goods.getId()){
				return tempGoods;
			}
		}
		return null;
	}
	
	private Goods findGoodsByID(int goodsID){
		for (int i = 0; i < order.size(); i++) {
			Goods tempGoods = order.get(i);
			if(tempGoods.getId() == goodsID){
				return tempGoods;
			}
		}
		return null;
	}
	
	/**
	 * Total units across all goods, summed in display order.
	 */
	public int getNum(){
		int num = 0;
		for (int i = 0; i < order.size(); i++) {
			Goods goods = order.get(i);
			num += carts.get(goods);
		}
		return num;
	}
	
	/**
	 * Same total as getNum, as text capped at "99+" from 100 up.
	 */
	public String getNumString(){
		int num = 0;
		for (int i = 0; i < order.size(); i++) {
			Goods goods = order.get(i);
			num += carts.get(goods);
		}
		return num >= 100 ? "99+" : num+"";
	}
	
	/**
	 * The list is built in display order, so load restores that order. The result is false only
	 * when an exception is thrown.
	 */
	public boolean save(Context context){
		List<CartNum> c = new ArrayList<CartNum>();
		for (int i = 0; i < order.size(); i++) {
			Goods goods = order.get(i);
			int num = carts.get(goods);
			CartNum item = new CartNum();
			item.setGoods(goods);
			item.setNum(num);
			c.add(item);
		}
		boolean success = false;
		try {
			String json = JSON.toJSONString(c);
			SharedPreferences sp = context.getSharedPreferences("CART",
					Context.MODE_PRIVATE);
			Editor editor = sp.edit();
			editor.putString("JSON", json);
			editor.commit();
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	/**
	 * Both collections are cleared before parsing, so the cart is left empty if parsing throws. A
	 * missing key reads as "[]", which loads an empty cart and returns true.
	 */
	public boolean load(Context context){
		boolean b = false;
		order.clear();
		carts.clear();
		try {
			SharedPreferences sp = context.getSharedPreferences("CART",
					Context.MODE_PRIVATE);
			String ret = sp.getString("JSON", "[]");
			List<CartNum> nums = JSON.parseArray(ret, CartNum.class);
			
			for (int i = 0; nums != null && i < nums.size(); i++) {
				CartNum item = nums.get(i);
				order.add(item.getGoods());
				carts.put(item.getGoods(), item.getNum());
			}
			b = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * Returns new CartNum objects in display order, but they wrap the same Goods instances the
	 * cart holds.
	 */
	public ArrayList<CartNum> getAllGoods(){
		ArrayList<CartNum> gooodsList = new ArrayList<CartNum>();
		for (int i = 0; i < order.size(); i++) {
			Goods goods = order.get(i);
			int n = carts.get(goods);
			CartNum cn = new CartNum();
			cn.setGoods(goods);
			cn.setNum(n);
			gooodsList.add(cn);
		}
		return gooodsList;
	}
	
	/**
	 * Removes the goods whatever their quantity; an unknown id changes nothing.
	 */
	public void delByID(int id){
		Goods tempGoods = findGoodsByID(id);
		if(tempGoods != null){
			order.remove(tempGoods);
			carts.remove(tempGoods);
		}
	}
	
	
}
