/*
 * A two-level map that looks up a value by a primary key and then a secondary key. Each primary
 * key owns an inner HashMap, which is created on the first put for that key. Lookups and removals
 * check the outer map first and treat a missing inner map as absent. Removing the last secondary
 * key leaves an empty inner map behind unless the caller asks for it to be dropped.
 */
package lorlara.tresos.lib2.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

public class TwinMap<X, Y, Z> 
{
	private HashMap<X, HashMap<Y, Z>>	m_cache = null;
	/**
	 * Capacity for newly created inner maps. Only the two-argument constructor sets it; a value
	 * below 1 means the default HashMap capacity is used.
	 */
	private int							m_initialCapacityY = -1;
	
	public TwinMap()
	{
		m_cache = new HashMap<X, HashMap<Y, Z>>();
	}
	
	public TwinMap(int initialCapacityX)
	{
		m_cache = new HashMap<X, HashMap<Y, Z>>(initialCapacityX);
	}
	
	public TwinMap(int initialCapacityX, int initialCapacityY)
	{
		m_cache = new HashMap<X, HashMap<Y, Z>>(initialCapacityX);
		m_initialCapacityY = initialCapacityY;
	}
	
	public Z put(X primary, Y secondary, Z value)
	{
		// The inner map is created and registered before the insert. The return value is the
		// previous value for the key pair, or null if there was none.
		HashMap<Y, Z> yz = m_cache.get(primary); 
		
		if (yz == null)
		{
			if (m_initialCapacityY < 1)
			{
				yz = new HashMap<Y, Z>();
			}
			else
			{
				yz = new HashMap<Y, Z>(m_initialCapacityY);
			}
			m_cache.put(primary, yz);
		}
		
		return yz.put(secondary, value);
	}
	
	public boolean containsKey(X primary)
	{
		return m_cache.containsKey(primary);
	}
	
	public boolean containsKey(X primary, Y secondary)
	{
		HashMap<Y, Z> yz = m_cache.get(primary); 
		
		if (yz == null)
		{
			return false;
		}
		
		return yz.containsKey(secondary);
	}
	
	/**
	 * Returns the inner map itself, so changes made through it alter this map. Returns null for an
	 * unknown primary key.
	 */
	public HashMap<Y, Z> get(X primary)
	{
		return m_cache.get(primary);
	}
	
	public Z get(X primary, Y secondary)
	{
		HashMap<Y, Z> yz = m_cache.get(primary);
		
		 if (yz == null) return null;
		
		return yz.get(secondary);
	}

	public Set<X> getPrimaryKeys() {
		return m_cache.keySet();
	}
	
	public Set<Y> getSecondaryKeys(X primary) {
		HashMap<Y, Z> yz = m_cache.get(primary);
		
		// An unknown primary key yields an empty, unmodifiable set instead of null.
		if (yz == null) return Collections.emptySet();
		
		return yz.keySet();
	}
	
	public Vector<Z> getAllValues() {
		Vector<Z> values = new Vector<Z>();
		
		// Values are collected one primary key at a time, in HashMap iteration order, so the
		// result has no defined order.
		for (X primary : getPrimaryKeys()) {
			HashMap<Y, Z> yz = m_cache.get(primary);
			
			for (Y secondary : new ArrayList<Y>(yz.keySet())) {
				values.add(yz.get(secondary));
			}
		}
		
		return values;
	}
	
	public void clear() {
		m_cache.clear();
	}
	
	public void remove(X primary) {
		m_cache.remove(primary);
	}
	
	public void remove(X primary, Y secondary) {
		remove(primary, secondary, false);
	}
	
	public void remove(X primary, Y secondary, boolean removePrimaryIfEmpty) {
		HashMap<Y, Z> yz = m_cache.get(primary);
		
		if (yz == null) return;
		
		yz.remove(secondary);
		
		// Without this flag, an emptied inner map remains, and containsKey(primary) still returns
		// true.
		if (removePrimaryIfEmpty && yz.isEmpty()) {
			m_cache.remove(primary);
		}
	}
}
