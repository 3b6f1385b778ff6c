/*
 * Converts a map of integer keys to Float readings into fixed-length lists of per-slot
 * differences. hashsort empties the map into a Re_source that holds two index-aligned lists, with
 * keys in ascending order. Those two lists then go to one of the parse methods, which allocates
 * 12, 31, 24 or 48 zeroed slots. The 12-, 31- and 24-slot methods write each reading's difference
 * from the reading before it in the list into the slot named by its key. The 48-slot method groups
 * keys into 30-wide windows and subtracts the first reading of a window from its last. Every
 * subtraction goes through floatSubtract, and every method is static and keeps only local lists,
 * so calls share data only through the arguments passed in.
 */
package com.norvidor.honyar.common;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public  class MeterInfoReslut {

	/**
	 * Result of hashsort: dataList holds the keys as Integer objects and tempEnergyList the
	 * matching readings, so element i of one pairs with element i of the other. Code that feeds
	 * these lists to the parse methods relies on that pairing.
	 */
	public static class Re_source {
		/**
		 * Keys in ascending order, stored as Object. Anything other than an Integer stored here
		 * makes the parse methods throw ClassCastException when they unbox it.
		 */
		ArrayList<Object> dataList = new ArrayList<Object>();
		/**
		 * Readings aligned by index with dataList. The two lists must stay the same length,
		 * because the parse methods read the readings list at every index of the keys list.
		 */
		ArrayList<Float> tempEnergyList = new ArrayList<Float>();
		
		/**
		 * Returns the live list, not a copy, so changes made through it show up in this holder.
		 */
		public ArrayList<Float> getTempEnergyList() {
			return tempEnergyList;
		}
		/**
		 * Stores the given reference as it is. Replacing only one of the two lists can break the
		 * index pairing between keys and readings.
		 */
		public void setTempEnergyList(ArrayList<Float> tempEnergyList) {
			this.tempEnergyList = tempEnergyList;
		}
		public ArrayList<Object> getDataList() {
			return dataList;
		}
		/**
		 * Same as the other setter: the reference is kept, and the new list must line up index by
		 * index with tempEnergyList.
		 */
		public void setDataList(ArrayList<Object> dataList) {
			this.dataList = dataList;
		}
	}

	/**
	 * Sorts the entries by key ascending and appends keys and values to a fresh Re_source in that
	 * order. For example, {5=2.5, 1=1.0, 3=1.8} becomes dataList [1, 3, 5] and tempEnergyList
	 * [1.0, 1.8, 2.5]. An empty map gives two empty lists, and a null key makes the comparator
	 * throw NullPointerException. The map passed in is left empty.
	 */
	public static Re_source hashsort(Map<Integer, Float> source) {
		Re_source re_source = new Re_source();
		// The entries are copied into a list first because Collections.sort works on a List, not
		// on a map's entry set.
		List<Map.Entry<Integer, Float>> list = new ArrayList<Map.Entry<Integer, Float>>(
				source.entrySet());
		// Collections.sort is a stable sort that rearranges only the order of the entry references
		// in this list.
		Collections.sort(list, new Comparator<Map.Entry<Integer, Float>>() {
			public int compare(Map.Entry<Integer, Float> o1,
					Map.Entry<Integer, Float> o2) {
				// Compares by key only; values play no part, and since map keys are unique no two
				// entries tie.
				return (o1.getKey()).compareTo(o2.getKey());
			}
		});
		// Empties the caller's map, so the same map cannot be passed in again to get the same
		// result. A caller that still needs its readings must keep its own copy.
		source.clear();
		// Walks the sorted entries once, adding each key and its value at the same position in the
		// two lists so that index i matches across both.
		for (Map.Entry<Integer, Float> mapping : list) {
			re_source.dataList.add(mapping.getKey());
			re_source.tempEnergyList.add(mapping.getValue());
		}
		return re_source;
	}

	/**
	 * 按每年解析
	 * @param dataList
	 * @param energyList
	 * @return
	 */
	public static ArrayList<Float> parseResult_year(ArrayList<Object> dataList, ArrayList<Float> energyList) {
		// Builds a 12-slot result keyed by the values 0 to 11 in dataList. When there are at least
		// two entries, each entry after the first puts its reading minus the reading just before
		// it in the list into its key's slot, and the first entry puts 0 into its own slot. Slots
		// that no key names stay 0. Example: dataList [0, 1, 2] with readings [100, 130, 175]
		// gives [0, 30, 45, 0, ... 0].
		ArrayList<Float> energyPointList = new ArrayList<Float>();
		// There is one collector per key value 0 to 11 for that key's readings. Only whether each
		// one is empty is read later, to decide whether a slot is reset to 0.
		ArrayList<Float> tempenergyList1_month = new ArrayList<Float>();
		ArrayList<Float> tempenergyList2_month = new ArrayList<Float>();
		ArrayList<Float> tempenergyList3_month = new ArrayList<Float>();
		ArrayList<Float> tempenergyList4_month = new ArrayList<Float>();
		ArrayList<Float> tempenergyList5_month = new ArrayList<Float>();
		ArrayList<Float> tempenergyList6_month = new ArrayList<Float>();
		ArrayList<Float> tempenergyList7_month = new ArrayList<Float>();
		ArrayList<Float> tempenergyList8_month = new ArrayList<Float>();
		ArrayList<Float> tempenergyList9_month = new ArrayList<Float>();
		ArrayList<Float> tempenergyList10_month = new ArrayList<Float>();
		ArrayList<Float> tempenergyList11_month = new ArrayList<Float>();
		ArrayList<Float> tempenergyList12_month = new ArrayList<Float>();
	

		tempenergyList1_month.clear();
		tempenergyList2_month.clear();
		tempenergyList3_month.clear();
		tempenergyList4_month.clear();
		tempenergyList5_month.clear();
		tempenergyList6_month.clear();
		tempenergyList7_month.clear();
		tempenergyList8_month.clear();
		tempenergyList9_month.clear();
		tempenergyList10_month.clear();
		tempenergyList11_month.clear();
		tempenergyList12_month.clear();

		energyPointList.clear();
		
		// Preallocating all 12 slots lets set(data, ...) below write any key from 0 to 11
		// directly. A key outside that range throws IndexOutOfBoundsException there.
		for (int j = 0; j < 12; j++) {
			// 下标0对应1月，依次类推，11对应12月
			energyPointList.add(0f);
		}

		// With zero or one entry no difference can be formed, so all 12 slots come back as 0.
		if(dataList.size()>1){
			// Entries are visited in list order, and each difference depends on that order, not on
			// the key values.
			for (int i = 0; i < dataList.size(); i++) {
				// Unboxes the key. A null element throws NullPointerException and a non-Integer
				// element throws ClassCastException. energyList must have at least as many
				// elements as dataList, or get(i) throws.
				int data = (Integer) dataList.get(i);
				// Every entry but the first has a predecessor to subtract from. When the lists
				// come from hashsort, that predecessor is the reading for the nearest lower key.
				if (i > 0) {
					// A key outside 0 to 11 matches no branch here and is not collected, but the
					// set call below still throws for it.
					if (data == 0) {
						tempenergyList1_month.add(energyList.get(i));
					} else if (data == 1) {
						tempenergyList2_month.add(energyList.get(i));
					} else if (data == 2) {
						tempenergyList3_month.add(energyList.get(i));
					} else if (data == 3) {
						tempenergyList4_month.add(energyList.get(i));
					} else if (data == 4) {
						tempenergyList5_month.add(energyList.get(i));
					} else if (data == 5) {
						tempenergyList6_month.add(energyList.get(i));
					} else if (data == 6) {
						tempenergyList7_month.add(energyList.get(i));
					} else if (data == 7) {
						tempenergyList8_month.add(energyList.get(i));
					} else if (data == 8) {
						tempenergyList9_month.add(energyList.get(i));
					} else if (data == 9) {
						tempenergyList10_month.add(energyList.get(i));
					} else if (data == 10) {
						tempenergyList11_month.add(energyList.get(i));
					} else if (data == 11) {
						tempenergyList12_month.add(energyList.get(i));
					}

					// If two entries share a key, each later one overwrites the slot, so only the
					// last difference for that key is kept. For example, keys [0, 0, 1] with
					// readings [10, 12, 20] give slot 0 = 2 and slot 1 = 8.
					float value = floatSubtract(energyList.get(i),energyList.get(i-1)); // 采集点相差多少能量
					// A negative difference, such as a reading lower than the one before it, is
					// stored as it is; nothing clamps it.
					energyPointList.set(data, value);
				} else {
					if (data == 0) {
						tempenergyList1_month.add(energyList.get(i));
					} else if (data == 1) {
						tempenergyList2_month.add(energyList.get(i));
					} else if (data == 2) {
						tempenergyList3_month.add(energyList.get(i));
					} else if (data == 3) {
						tempenergyList4_month.add(energyList.get(i));
					} else if (data == 4) {
						tempenergyList5_month.add(energyList.get(i));
					} else if (data == 5) {
						tempenergyList6_month.add(energyList.get(i));
					} else if (data == 6) {
						tempenergyList7_month.add(energyList.get(i));
					} else if (data == 7) {
						tempenergyList8_month.add(energyList.get(i));
					} else if (data == 8) {
						tempenergyList9_month.add(energyList.get(i));
					} else if (data == 9) {
						tempenergyList10_month.add(energyList.get(i));
					} else if (data == 10) {
						tempenergyList11_month.add(energyList.get(i));
					} else if (data == 11) {
						tempenergyList12_month.add(energyList.get(i));
					}

					// The first entry has nothing before it, so its slot gets 0. Its reading is
					// still collected above, and it serves as the predecessor when i is 1.
					energyPointList.set(data, 0f);
				}
			}
		}
		

		// These checks keep a slot at 0 whenever no reading was collected for its key.
		if (tempenergyList1_month.size() <= 0) {
			energyPointList.set(0, 0.0f);
		}
		
		if (tempenergyList2_month.size() <= 0) {
			energyPointList.set(1, 0.0f);
		}
		
		if (tempenergyList3_month.size() <= 0) {
			energyPointList.set(2, 0.0f);
		}
		
		if (tempenergyList4_month.size() <= 0) {
			energyPointList.set(3, 0.0f);
		}
		
		if (tempenergyList5_month.size() <= 0) {
			energyPointList.set(4, 0.0f);
		}
		
		if (tempenergyList6_month.size() <= 0) {
			energyPointList.set(5, 0.0f);
		}
		
		if (tempenergyList7_month.size() <= 0) {
			energyPointList.set(6, 0.0f);
		}
		
		if (tempenergyList8_month.size() <= 0) {
			energyPointList.set(7, 0.0f);
		}
		
		if (tempenergyList9_month.size() <= 0) {
			energyPointList.set(8, 0.0f);
		}
		
		if (tempenergyList10_month.size() <= 0) {
			energyPointList.set(9, 0.0f);
		}
		
		if (tempenergyList11_month.size() <= 0) {
			energyPointList.set(10, 0.0f);
		}
		
		if (tempenergyList12_month.size() <= 0) {
			energyPointList.set(11, 0.0f);
		}
		
		// A new list is created on every call, and it always has exactly 12 elements whatever the
		// input.
		return energyPointList;
	}
	/**
	 * 按每月解析
	 * @param dataList
	 * @param energyList
	 * @return
	 */
	public static ArrayList<Float> parseResult_month(ArrayList<Object> dataList, ArrayList<Float> energyList) {
		// Follows the same scheme as the 12-slot method, but with 31 slots for keys 0 to 30. With
		// two or more entries, each later entry stores its reading minus the previous one in its
		// key's slot. Unlike the 12- and 24-slot methods, the first entry only zeroes its slot and
		// is not added to its key's collector. Example: keys [4, 5, 6] with readings [50.0, 52.5,
		// 53.1] give slot 4 = 0, slot 5 = 2.5 and slot 6 = 0.6.
		ArrayList<Float> energyPointList = new ArrayList<Float>();
		// Per-key collectors for keys 0 to 30. As in the other methods, they are consulted only to
		// see whether they are empty.
		ArrayList<Float> tempenergyList1_day = new ArrayList<Float>();
		ArrayList<Float> tempenergyList2_day = new ArrayList<Float>();
		ArrayList<Float> tempenergyList3_day = new ArrayList<Float>();
		ArrayList<Float> tempenergyList4_day = new ArrayList<Float>();
		ArrayList<Float> tempenergyList5_day = new ArrayList<Float>();
		ArrayList<Float> tempenergyList6_day = new ArrayList<Float>();
		ArrayList<Float> tempenergyList7_day = new ArrayList<Float>();
		ArrayList<Float> tempenergyList8_day = new ArrayList<Float>();
		ArrayList<Float> tempenergyList9_day = new ArrayList<Float>();
		ArrayList<Float> tempenergyList10_day = new ArrayList<Float>();
		ArrayList<Float> tempenergyList11_day = new ArrayList<Float>();
		ArrayList<Float> tempenergyList12_day = new ArrayList<Float>();
		ArrayList<Float> tempenergyList13_day = new ArrayList<Float>();
		ArrayList<Float> tempenergyList14_day = new ArrayList<Float>();
		ArrayList<Float> tempenergyList15_day = new ArrayList<Float>();
		ArrayList<Float> tempenergyList16_day = new ArrayList<Float>();
		ArrayList<Float> tempenergyList17_day = new ArrayList<Float>();
		ArrayList<Float> tempenergyList18_day = new ArrayList<Float>();
		ArrayList<Float> tempenergyList19_day = new ArrayList<Float>();
		ArrayList<Float> tempenergyList20_day = new ArrayList<Float>();
		ArrayList<Float> tempenergyList21_day = new ArrayList<Float>();
		ArrayList<Float> tempenergyList22_day = new ArrayList<Float>();
		ArrayList<Float> tempenergyList23_day = new ArrayList<Float>();
		ArrayList<Float> tempenergyList24_day = new ArrayList<Float>();
		ArrayList<Float> tempenergyList25_day = new ArrayList<Float>();
		ArrayList<Float> tempenergyList26_day = new ArrayList<Float>();
		ArrayList<Float> tempenergyList27_day = new ArrayList<Float>();
		ArrayList<Float> tempenergyList28_day = new ArrayList<Float>();
		ArrayList<Float> tempenergyList29_day = new ArrayList<Float>();
		ArrayList<Float> tempenergyList30_day = new ArrayList<Float>();
		ArrayList<Float> tempenergyList31_day = new ArrayList<Float>();
	

		tempenergyList1_day.clear();
		tempenergyList2_day.clear();
		tempenergyList3_day.clear();
		tempenergyList4_day.clear();
		tempenergyList5_day.clear();
		tempenergyList6_day.clear();
		tempenergyList7_day.clear();
		tempenergyList8_day.clear();
		tempenergyList9_day.clear();
		tempenergyList10_day.clear();
		tempenergyList11_day.clear();
		tempenergyList12_day.clear();
		tempenergyList13_day.clear();
		tempenergyList14_day.clear();
		tempenergyList15_day.clear();
		tempenergyList16_day.clear();
		tempenergyList17_day.clear();
		tempenergyList18_day.clear();
		tempenergyList19_day.clear();
		tempenergyList20_day.clear();
		tempenergyList21_day.clear();
		tempenergyList22_day.clear();
		tempenergyList23_day.clear();
		tempenergyList24_day.clear();
		tempenergyList25_day.clear();
		tempenergyList26_day.clear();
		tempenergyList27_day.clear();
		tempenergyList28_day.clear();
		tempenergyList29_day.clear();
		tempenergyList30_day.clear();
		tempenergyList31_day.clear();
		energyPointList.clear();
		
		// There are 31 preallocated slots. A key of 31 or more, or below 0, throws
		// IndexOutOfBoundsException at set.
		for (int j = 0; j < 31; j++) {
			// 下标0对应1日，依次类推，30对应31日
			energyPointList.add(0f);
		}

		// Fewer than two entries returns 31 zeros.
		if(dataList.size()>1){
			for (int i = 0; i < dataList.size(); i++) {
				// The same unboxing rules apply here: each dataList element must be a non-null
				// Integer, and energyList must be at least as long as dataList.
				int data = (Integer) dataList.get(i);
				// Only entries from index 1 onward are collected, because the first entry takes
				// the else branch, which collects nothing.
				if (i > 0) {
					if (data == 0) {
						tempenergyList1_day.add(energyList.get(i));
					} else if (data == 1) {
						tempenergyList2_day.add(energyList.get(i));
					} else if (data == 2) {
						tempenergyList3_day.add(energyList.get(i));
					} else if (data == 3) {
						tempenergyList4_day.add(energyList.get(i));
					} else if (data == 4) {
						tempenergyList5_day.add(energyList.get(i));
					} else if (data == 5) {
						tempenergyList6_day.add(energyList.get(i));
					} else if (data == 6) {
						tempenergyList7_day.add(energyList.get(i));
					} else if (data == 7) {
						tempenergyList8_day.add(energyList.get(i));
					} else if (data == 8) {
						tempenergyList9_day.add(energyList.get(i));
					} else if (data == 9) {
						tempenergyList10_day.add(energyList.get(i));
					} else if (data == 10) {
						tempenergyList11_day.add(energyList.get(i));
					} else if (data == 11) {
						tempenergyList12_day.add(energyList.get(i));
					} else if (data == 12) {
						tempenergyList13_day.add(energyList.get(i));
					} else if (data == 13) {
						tempenergyList14_day.add(energyList.get(i));
					} else if (data == 14) {
						tempenergyList15_day.add(energyList.get(i));
					} else if (data == 15) {
						tempenergyList16_day.add(energyList.get(i));
					} else if (data == 16) {
						tempenergyList17_day.add(energyList.get(i));
					} else if (data == 17) {
						tempenergyList18_day.add(energyList.get(i));
					} else if (data == 18) {
						tempenergyList19_day.add(energyList.get(i));
					} else if (data == 19) {
						tempenergyList20_day.add(energyList.get(i));
					} else if (data == 20) {
						tempenergyList21_day.add(energyList.get(i));
					} else if (data == 21) {
						tempenergyList22_day.add(energyList.get(i));
					} else if (data == 22) {
						tempenergyList23_day.add(energyList.get(i));
					} else if (data == 23) {
						tempenergyList24_day.add(energyList.get(i));
					}  else if (data == 24) {
						tempenergyList25_day.add(energyList.get(i));
					}  else if (data == 25) {
						tempenergyList26_day.add(energyList.get(i));
					}  else if (data == 26) {
						tempenergyList27_day.add(energyList.get(i));
					}  else if (data == 27) {
						tempenergyList28_day.add(energyList.get(i));
					}  else if (data == 28) {
						tempenergyList29_day.add(energyList.get(i));
					}  else if (data == 29) {
						tempenergyList30_day.add(energyList.get(i));
					}  else if (data == 30) {
						tempenergyList31_day.add(energyList.get(i));
					}

					// The difference is taken with the previous element of the list, not with the
					// previous key value. For example, keys [2, 7] with readings [40, 46] give
					// slot 7 = 6, while slots 3 to 6 stay 0.
					float value = floatSubtract(energyList.get(i),energyList.get(i-1)); // 采集点相差多少能量
					energyPointList.set(data, value);
				} else {
					// The first entry's slot is set to 0 without touching its collector. A key
					// seen only at index 0 therefore still ends up 0 through the checks below.
					energyPointList.set(data, 0f);
				}
			}
		}
		
		// Resets slots whose key had no collected reading. Here only keys seen at index 1 or later
		// count as collected.
		if (tempenergyList1_day.size() <= 0) {
			energyPointList.set(0, 0.0f);
		}
		
		if (tempenergyList2_day.size() <= 0) {
			energyPointList.set(1, 0.0f);
		}
		
		if (tempenergyList3_day.size() <= 0) {
			energyPointList.set(2, 0.0f);
		}
		
		if (tempenergyList4_day.size() <= 0) {
			energyPointList.set(3, 0.0f);
		}
		
		if (tempenergyList5_day.size() <= 0) {
			energyPointList.set(4, 0.0f);
		}
		
		if (tempenergyList6_day.size() <= 0) {
			energyPointList.set(5, 0.0f);
		}
		
		if (tempenergyList7_day.size() <= 0) {
			energyPointList.set(6, 0.0f);
		}
		
		if (tempenergyList8_day.size() <= 0) {
			energyPointList.set(7, 0.0f);
		}
		
		if (tempenergyList9_day.size() <= 0) {
			energyPointList.set(8, 0.0f);
		}
		
		if (tempenergyList10_day.size() <= 0) {
			energyPointList.set(9, 0.0f);
		}
		
		if (tempenergyList11_day.size() <= 0) {
			energyPointList.set(10, 0.0f);
		}
		
		if (tempenergyList12_day.size() <= 0) {
			energyPointList.set(11, 0.0f);
		}
		
		if (tempenergyList13_day.size() <= 0) {
			energyPointList.set(12, 0.0f);
		}
		
		if (tempenergyList14_day.size() <= 0) {
			energyPointList.set(13, 0.0f);
		}
		
		if (tempenergyList15_day.size() <= 0) {
			energyPointList.set(14, 0.0f);
		}
		
		if (tempenergyList16_day.size() <= 0) {
			energyPointList.set(15, 0.0f);
		}
		
		if (tempenergyList17_day.size() <= 0) {
			energyPointList.set(16, 0.0f);
		}
		
		if (tempenergyList18_day.size() <= 0) {
			energyPointList.set(17, 0.0f);
		}
		
		if (tempenergyList19_day.size() <= 0) {
			energyPointList.set(18, 0.0f);
		}
		
		if (tempenergyList20_day.size() <= 0) {
			energyPointList.set(19, 0.0f);
		}
		
		if (tempenergyList21_day.size() <= 0) {
			energyPointList.set(20, 0.0f);
		}
		
		if (tempenergyList22_day.size() <= 0) {
			energyPointList.set(21, 0.0f);
		}
		
		if (tempenergyList23_day.size() <= 0) {
			energyPointList.set(22, 0.0f);
		}
		
		if (tempenergyList24_day.size() <= 0) {
			energyPointList.set(23, 0.0f);
		}
		
		if (tempenergyList25_day.size() <= 0) {
			energyPointList.set(24, 0.0f);
		}
		
		if (tempenergyList26_day.size() <= 0) {
			energyPointList.set(25, 0.0f);
		}
		
		if (tempenergyList27_day.size() <= 0) {
			energyPointList.set(26, 0.0f);
		}
		
		if (tempenergyList28_day.size() <= 0) {
			energyPointList.set(27, 0.0f);
		}
		
		if (tempenergyList29_day.size() <= 0) {
			energyPointList.set(28, 0.0f);
		}
		
		if (tempenergyList30_day.size() <= 0) {
			energyPointList.set(29, 0.0f);
		}
		
		if (tempenergyList31_day.size() <= 0) {
			energyPointList.set(30, 0.0f);
		}
		
		
		// Always returns exactly 31 elements.
		return energyPointList;
	}
	/**
	 * 按每天解析
	 * @param dataList
	 * @param energyList
	 * @return
	 */
	public static ArrayList<Float> parseResult_day(ArrayList<Object> dataList, ArrayList<Float> energyList) {
		// Uses 24 slots for keys 0 to 23 and follows the 12-slot method exactly. The first entry's
		// reading is collected and its slot zeroed, and each later entry stores its difference
		// from the previous entry. Example: keys [8, 9, 10] with readings [12.0, 12.4, 13.1] give
		// slot 8 = 0, slot 9 = 0.4 and slot 10 = 0.7.
		ArrayList<Float> energyPointList = new ArrayList<Float>();
		// Collectors for keys 0 to 23, used only to tell whether a key received any reading.
		ArrayList<Float> tempenergyList1_hour = new ArrayList<Float>();
		ArrayList<Float> tempenergyList2_hour = new ArrayList<Float>();
		ArrayList<Float> tempenergyList3_hour = new ArrayList<Float>();
		ArrayList<Float> tempenergyList4_hour = new ArrayList<Float>();
		ArrayList<Float> tempenergyList5_hour = new ArrayList<Float>();
		ArrayList<Float> tempenergyList6_hour = new ArrayList<Float>();
		ArrayList<Float> tempenergyList7_hour = new ArrayList<Float>();
		ArrayList<Float> tempenergyList8_hour = new ArrayList<Float>();
		ArrayList<Float> tempenergyList9_hour = new ArrayList<Float>();
		ArrayList<Float> tempenergyList10_hour = new ArrayList<Float>();
		ArrayList<Float> tempenergyList11_hour = new ArrayList<Float>();
		ArrayList<Float> tempenergyList12_hour = new ArrayList<Float>();
		ArrayList<Float> tempenergyList13_hour = new ArrayList<Float>();
		ArrayList<Float> tempenergyList14_hour = new ArrayList<Float>();
		ArrayList<Float> tempenergyList15_hour = new ArrayList<Float>();
		ArrayList<Float> tempenergyList16_hour = new ArrayList<Float>();
		ArrayList<Float> tempenergyList17_hour = new ArrayList<Float>();
		ArrayList<Float> tempenergyList18_hour = new ArrayList<Float>();
		ArrayList<Float> tempenergyList19_hour = new ArrayList<Float>();
		ArrayList<Float> tempenergyList20_hour = new ArrayList<Float>();
		ArrayList<Float> tempenergyList21_hour = new ArrayList<Float>();
		ArrayList<Float> tempenergyList22_hour = new ArrayList<Float>();
		ArrayList<Float> tempenergyList23_hour = new ArrayList<Float>();
		ArrayList<Float> tempenergyList24_hour = new ArrayList<Float>();
	

		tempenergyList1_hour.clear();
		tempenergyList2_hour.clear();
		tempenergyList3_hour.clear();
		tempenergyList4_hour.clear();
		tempenergyList5_hour.clear();
		tempenergyList6_hour.clear();
		tempenergyList7_hour.clear();
		tempenergyList8_hour.clear();
		tempenergyList9_hour.clear();
		tempenergyList10_hour.clear();
		tempenergyList11_hour.clear();
		tempenergyList12_hour.clear();
		tempenergyList13_hour.clear();
		tempenergyList14_hour.clear();
		tempenergyList15_hour.clear();
		tempenergyList16_hour.clear();
		tempenergyList17_hour.clear();
		tempenergyList18_hour.clear();
		tempenergyList19_hour.clear();
		tempenergyList20_hour.clear();
		tempenergyList21_hour.clear();
		tempenergyList22_hour.clear();
		tempenergyList23_hour.clear();
		tempenergyList24_hour.clear();
		
		energyPointList.clear();
		
		// Keys must lie between 0 and 23 to fit these 24 slots. A key of 24 or more throws
		// IndexOutOfBoundsException at set.
		for (int j = 0; j < 24; j++) {
			// 所以点 从0开始  例如 0 对应 1时，依次  22对应23时  23对应 0时
			energyPointList.add(0f);
		}
		
		// At least two entries are needed to form any difference; otherwise 24 zeros come back.
		if(dataList.size()>1){
			for (int i = 0; i < dataList.size(); i++) {
				// A null or non-Integer element throws here. A key outside 0 to 23 is skipped by
				// the branches below but still reaches set, which throws.
				int data = (Integer) dataList.get(i);
				if (i > 0) {
					if (data == 0) {
						tempenergyList1_hour.add(energyList.get(i));
					} else if (data == 1) {
						tempenergyList2_hour.add(energyList.get(i));
					} else if (data == 2) {
						tempenergyList3_hour.add(energyList.get(i));
					} else if (data == 3) {
						tempenergyList4_hour.add(energyList.get(i));
					} else if (data == 4) {
						tempenergyList5_hour.add(energyList.get(i));
					} else if (data == 5) {
						tempenergyList6_hour.add(energyList.get(i));
					} else if (data == 6) {
						tempenergyList7_hour.add(energyList.get(i));
					} else if (data == 7) {
						tempenergyList8_hour.add(energyList.get(i));
					} else if (data == 8) {
						tempenergyList9_hour.add(energyList.get(i));
					} else if (data == 9) {
						tempenergyList10_hour.add(energyList.get(i));
					} else if (data == 10) {
						tempenergyList11_hour.add(energyList.get(i));
					} else if (data == 11) {
						tempenergyList12_hour.add(energyList.get(i));
					} else if (data == 12) {
						tempenergyList13_hour.add(energyList.get(i));
					} else if (data == 13) {
						tempenergyList14_hour.add(energyList.get(i));
					} else if (data == 14) {
						tempenergyList15_hour.add(energyList.get(i));
					} else if (data == 15) {
						tempenergyList16_hour.add(energyList.get(i));
					} else if (data == 16) {
						tempenergyList17_hour.add(energyList.get(i));
					} else if (data == 17) {
						tempenergyList18_hour.add(energyList.get(i));
					} else if (data == 18) {
						tempenergyList19_hour.add(energyList.get(i));
					} else if (data == 19) {
						tempenergyList20_hour.add(energyList.get(i));
					} else if (data == 20) {
						tempenergyList21_hour.add(energyList.get(i));
					} else if (data == 21) {
						tempenergyList22_hour.add(energyList.get(i));
					} else if (data == 22) {
						tempenergyList23_hour.add(energyList.get(i));
					} else if (data == 23) {
						tempenergyList24_hour.add(energyList.get(i));
					}

					// Only list position decides the predecessor. For a list not sorted by
					// hashsort, such as keys [22, 23, 0] with readings [5, 6, 8], slot 23 gets 1
					// and slot 0 gets 2.
					float value = floatSubtract(energyList.get(i),energyList.get(i-1)); // 采集点相差多少能量  每小时
					// A later entry with the same key replaces the earlier difference, so each
					// slot holds the difference of the last entry that named it.
					energyPointList.set(data, value);
				} else {
					// The first entry is collected as well, so its key's slot survives the
					// emptiness checks, though its value is 0 either way.
					if (data == 0) {
						tempenergyList1_hour.add(energyList.get(i));
					} else if (data == 1) {
						tempenergyList2_hour.add(energyList.get(i));
					} else if (data == 2) {
						tempenergyList3_hour.add(energyList.get(i));
					} else if (data == 3) {
						tempenergyList4_hour.add(energyList.get(i));
					} else if (data == 4) {
						tempenergyList5_hour.add(energyList.get(i));
					} else if (data == 5) {
						tempenergyList6_hour.add(energyList.get(i));
					} else if (data == 6) {
						tempenergyList7_hour.add(energyList.get(i));
					} else if (data == 7) {
						tempenergyList8_hour.add(energyList.get(i));
					} else if (data == 8) {
						tempenergyList9_hour.add(energyList.get(i));
					} else if (data == 9) {
						tempenergyList10_hour.add(energyList.get(i));
					} else if (data == 10) {
						tempenergyList11_hour.add(energyList.get(i));
					} else if (data == 11) {
						tempenergyList12_hour.add(energyList.get(i));
					} else if (data == 12) {
						tempenergyList13_hour.add(energyList.get(i));
					} else if (data == 13) {
						tempenergyList14_hour.add(energyList.get(i));
					} else if (data == 14) {
						tempenergyList15_hour.add(energyList.get(i));
					} else if (data == 15) {
						tempenergyList16_hour.add(energyList.get(i));
					} else if (data == 16) {
						tempenergyList17_hour.add(energyList.get(i));
					} else if (data == 17) {
						tempenergyList18_hour.add(energyList.get(i));
					} else if (data == 18) {
						tempenergyList19_hour.add(energyList.get(i));
					} else if (data == 19) {
						tempenergyList20_hour.add(energyList.get(i));
					} else if (data == 20) {
						tempenergyList21_hour.add(energyList.get(i));
					} else if (data == 21) {
						tempenergyList22_hour.add(energyList.get(i));
					} else if (data == 22) {
						tempenergyList23_hour.add(energyList.get(i));
					} else if (data == 23) {
						tempenergyList24_hour.add(energyList.get(i));
					} 

					energyPointList.set(data, 0f);
				}
			}
		}

		// Zeroes every slot whose key received no reading in either branch above.
		if (tempenergyList1_hour.size() <= 0) {
			energyPointList.set(0, 0.0f);
		}
		
		if (tempenergyList2_hour.size() <= 0) {
			energyPointList.set(1, 0.0f);
		}
		
		if (tempenergyList3_hour.size() <= 0) {
			energyPointList.set(2, 0.0f);
		}
		
		if (tempenergyList4_hour.size() <= 0) {
			energyPointList.set(3, 0.0f);
		}
		
		if (tempenergyList5_hour.size() <= 0) {
			energyPointList.set(4, 0.0f);
		}
		
		if (tempenergyList6_hour.size() <= 0) {
			energyPointList.set(5, 0.0f);
		}
		
		if (tempenergyList7_hour.size() <= 0) {
			energyPointList.set(6, 0.0f);
		}
		
		if (tempenergyList8_hour.size() <= 0) {
			energyPointList.set(7, 0.0f);
		}
		
		if (tempenergyList9_hour.size() <= 0) {
			energyPointList.set(8, 0.0f);
		}
		
		if (tempenergyList10_hour.size() <= 0) {
			energyPointList.set(9, 0.0f);
		}
		
		if (tempenergyList11_hour.size() <= 0) {
			energyPointList.set(10, 0.0f);
		}
		
		if (tempenergyList12_hour.size() <= 0) {
			energyPointList.set(11, 0.0f);
		}
		
		if (tempenergyList13_hour.size() <= 0) {
			energyPointList.set(12, 0.0f);
		}
		
		if (tempenergyList14_hour.size() <= 0) {
			energyPointList.set(13, 0.0f);
		}
		
		if (tempenergyList15_hour.size() <= 0) {
			energyPointList.set(14, 0.0f);
		}
		
		if (tempenergyList16_hour.size() <= 0) {
			energyPointList.set(15, 0.0f);
		}
		
		if (tempenergyList17_hour.size() <= 0) {
			energyPointList.set(16, 0.0f);
		}
		
		if (tempenergyList18_hour.size() <= 0) {
			energyPointList.set(17, 0.0f);
		}
		
		if (tempenergyList19_hour.size() <= 0) {
			energyPointList.set(18, 0.0f);
		}
		
		if (tempenergyList20_hour.size() <= 0) {
			energyPointList.set(19, 0.0f);
		}
		
		if (tempenergyList21_hour.size() <= 0) {
			energyPointList.set(20, 0.0f);
		}
		
		if (tempenergyList22_hour.size() <= 0) {
			energyPointList.set(21, 0.0f);
		}
		
		if (tempenergyList23_hour.size() <= 0) {
			energyPointList.set(22, 0.0f);
		}
		
		if (tempenergyList24_hour.size() <= 0) {
			energyPointList.set(23, 0.0f);
		}
		
		
		// Always returns exactly 24 elements.
		return energyPointList;
	}
	
	/**
	 * 按半小时解析
	 * @param dataList
	 * @param energyList
	 * @return
	 */
	public static ArrayList<Float> parseResult(ArrayList<Object> dataList, ArrayList<Float> energyList) {

		// Uses 48 slots of 30 key units each, and computes each slot only from the readings inside
		// it. Every entry is processed with no two-entry minimum, and each slot gets its last
		// collected reading minus its first. A slot with one reading gets 0, and readings in
		// different slots are never subtracted from each other. Example: keys 35, 50 and 58 with
		// readings 10.0, 10.4 and 10.9 all fall in slot 1, which becomes 0.9.
		ArrayList<Float> energyPointList = new ArrayList<Float>();
		// tempenergyList0_30 takes keys 0 to 29 for slot 0, tempenergyList1_0 takes keys 30 to 59
		// for slot 1, and each later collector takes the next 30 keys for the next slot.
		ArrayList<Float> tempenergyList0_30 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList1_0 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList1_30 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList2_0 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList2_30 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList3_0 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList3_30 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList4_0 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList4_30 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList5_0 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList5_30 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList6_0 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList6_30 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList7_0 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList7_30 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList8_0 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList8_30 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList9_0 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList9_30 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList10_0 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList10_30 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList11_0 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList11_30 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList12_0 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList12_30 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList13_0 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList13_30 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList14_0 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList14_30 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList15_0 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList15_30 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList16_0 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList16_30 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList17_0 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList17_30 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList18_0 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList18_30 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList19_0 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList19_30 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList20_0 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList20_30 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList21_0 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList21_30 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList22_0 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList22_30 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList23_0 = new ArrayList<Float>();
		ArrayList<Float> tempenergyList23_30 = new ArrayList<Float>();
		// Collector for slot 47, the last slot. It is filled by keys 1410 and above, with no upper
		// bound.
		ArrayList<Float> tempenergyList0_0 = new ArrayList<Float>();

		tempenergyList0_30.clear();
		tempenergyList1_0.clear();
		tempenergyList1_30.clear();
		tempenergyList2_0.clear();
		tempenergyList2_30.clear();
		tempenergyList3_0.clear();
		tempenergyList3_30.clear();
		tempenergyList4_0.clear();
		tempenergyList4_30.clear();
		tempenergyList5_0.clear();
		tempenergyList5_30.clear();
		tempenergyList6_0.clear();
		tempenergyList6_30.clear();
		tempenergyList7_0.clear();
		tempenergyList7_30.clear();
		tempenergyList8_0.clear();
		tempenergyList8_30.clear();
		tempenergyList9_0.clear();
		tempenergyList9_30.clear();
		tempenergyList10_0.clear();
		tempenergyList10_30.clear();
		tempenergyList11_0.clear();
		tempenergyList11_30.clear();
		tempenergyList12_0.clear();
		tempenergyList12_30.clear();
		tempenergyList13_0.clear();
		tempenergyList13_30.clear();
		tempenergyList14_0.clear();
		tempenergyList14_30.clear();
		tempenergyList15_0.clear();
		tempenergyList15_30.clear();
		tempenergyList16_0.clear();
		tempenergyList16_30.clear();
		tempenergyList17_0.clear();
		tempenergyList17_30.clear();
		tempenergyList18_0.clear();
		tempenergyList18_30.clear();
		tempenergyList19_0.clear();
		tempenergyList19_30.clear();
		tempenergyList20_0.clear();
		tempenergyList20_30.clear();
		tempenergyList21_0.clear();
		tempenergyList21_30.clear();
		tempenergyList22_0.clear();
		tempenergyList22_30.clear();
		tempenergyList23_0.clear();
		tempenergyList23_30.clear();
		tempenergyList0_0.clear();
		// The bracketed steps below explain the approach: group readings by window, then subtract
		// the first reading in each window from the last.
		energyPointList.clear();
		/**
		 * 怎么判断包含的点
		 * 第一步  判断点来自于几点几分
		 * 第二步  把同一时段的点放在一起
		 * 第三步  用最后一个点减去第一个点
		 */
		for (int j = 0; j < 48; j++) {
			// 48 zeros, one per 30-unit window. Every slot is written again after the grouping
			// loop, through either the difference branch or the else branch.
			energyPointList.add(0f);
		}
		
		// Unlike the other parse methods, there is no size check here. An empty dataList gives 48
		// zeros, and a single entry also gives 48 zeros, because a one-element window subtracts
		// the reading from itself.
		for (int i = 0; i < dataList.size(); i++) {
			// The same unboxing rules apply: a null or non-Integer element throws, and energyList
			// needs at least as many elements as dataList.
			int data = (Integer) dataList.get(i);

			/**
			 * 分解 点 00:00-00:30
			 */
			if (data >= 0 && data < 30) {
				// Keys 0 to 29 land here, in slot 0. A negative key matches no branch of this
				// chain, and its reading is dropped without error.
				tempenergyList0_30.add(energyList.get(i));
			}

			/** 00:30-01:30 */
			else if (data >= 30 && data < 60) {
				// Each later branch covers the next 30 keys, so slot k takes keys 30k to 30k + 29.
				// For example, key 45 lands here in slot 1.
				tempenergyList1_0.add(energyList.get(i));
			} else if (data >= 60 && data < 90) {
				tempenergyList1_30.add(energyList.get(i));
			}

			/** 1:30-2:30 */
			else if (data >= 90 && data < 120) {
				tempenergyList2_0.add(energyList.get(i));
			} else if (data >= 120 && data < 150) {
				tempenergyList2_30.add(energyList.get(i));
			}

			/** 2:30-3:30 */
			else if (data >= 150 && data < 180) {
				tempenergyList3_0.add(energyList.get(i));
			} else if (data >= 180 && data < 210) {
				tempenergyList3_30.add(energyList.get(i));
			}

			/** 3:30-4：30 */
			else if (data >= 210 && data < 240) {
				tempenergyList4_0.add(energyList.get(i));
			} else if (data >= 240 && data < 270) {
				tempenergyList4_30.add(energyList.get(i));
			}

			/** 4:30-5：30 */
			else if (data >= 270 && data < 300) {
				tempenergyList5_0.add(energyList.get(i));
			} else if (data >= 300 && data < 330) {
				tempenergyList5_30.add(energyList.get(i));
			}

			/** 5:30-6：30 */
			else if (data >= 330 && data < 360) {
				tempenergyList6_0.add(energyList.get(i));
			} else if (data >= 360 && data < 390) {
				tempenergyList6_30.add(energyList.get(i));
			}

			/** 6:30-7：30 */
			else if (data >= 390 && data < 420) {
				tempenergyList7_0.add(energyList.get(i));
			} else if (data >= 420 && data < 450) {
				tempenergyList7_30.add(energyList.get(i));
			}

			/** 7:30-8：30 */
			else if (data >= 450 && data < 480) {
				// Key 475 lands here: 475 / 30 is 15 in integer division, so it belongs to slot
				// 15.
				tempenergyList8_0.add(energyList.get(i));
			} else if (data >= 480 && data < 510) {
				tempenergyList8_30.add(energyList.get(i));
			}

			/** 8:30-9：30 */
			else if (data >= 510 && data < 540) {
				tempenergyList9_0.add(energyList.get(i));
			} else if (data >= 540 && data < 570) {
				tempenergyList9_30.add(energyList.get(i));
			}

			/** 9:30-10：30 */
			else if (data >= 570 && data < 600) {
				tempenergyList10_0.add(energyList.get(i));
			} else if (data >= 600 && data < 630) {
				tempenergyList10_30.add(energyList.get(i));
			}

			/** 10:30-11：30 */
			else if (data >= 630 && data < 660) {
				tempenergyList11_0.add(energyList.get(i));
			} else if (data >= 660 && data < 690) {
				tempenergyList11_30.add(energyList.get(i));
			}

			/** 11:30-12：30 */
			else if (data >= 690 && data < 720) {
				tempenergyList12_0.add(energyList.get(i));
			} else if (data >= 720 && data < 750) {
				tempenergyList12_30.add(energyList.get(i));
			}

			/** 12:30-13：30 */
			else if (data >= 750 && data < 780) {
				tempenergyList13_0.add(energyList.get(i));
			} else if (data >= 780 && data < 810) {
				tempenergyList13_30.add(energyList.get(i));
			}

			/** 13:30-14：30 */
			else if (data >= 810 && data < 840) {
				tempenergyList14_0.add(energyList.get(i));
			} else if (data >= 840 && data < 870) {
				tempenergyList14_30.add(energyList.get(i));
			}

			/** 14:30-15：30 */
			else if (data >= 870 && data < 900) {
				tempenergyList15_0.add(energyList.get(i));
			} else if (data >= 900 && data < 930) {
				tempenergyList15_30.add(energyList.get(i));
			}

			/** 15:30-16：30 */
			else if (data >= 930 && data < 960) {
				tempenergyList16_0.add(energyList.get(i));
			} else if (data >= 960 && data < 990) {
				tempenergyList16_30.add(energyList.get(i));
			}

			/** 16:30-17：30 */
			else if (data >= 990 && data < 1020) {
				tempenergyList17_0.add(energyList.get(i));
			} else if (data >= 1020 && data < 1050) {
				tempenergyList17_30.add(energyList.get(i));
			}

			/** 17:30-18：30 */
			else if (data >= 1050 && data < 1080) {
				tempenergyList18_0.add(energyList.get(i));
			} else if (data >= 1080 && data < 1110) {
				tempenergyList18_30.add(energyList.get(i));
			}

			/** 18:30-19：30 */
			else if (data >= 1110 && data < 1140) {
				tempenergyList19_0.add(energyList.get(i));
			} else if (data >= 1140 && data < 1170) {
				tempenergyList19_30.add(energyList.get(i));
			}

			/** 19:30-20：30 */
			else if (data >= 1170 && data < 1200) {
				tempenergyList20_0.add(energyList.get(i));
			} else if (data >= 1200 && data < 1230) {
				tempenergyList20_30.add(energyList.get(i));
			}

			/** 20:30-21：30 */
			else if (data >= 1230 && data < 1260) {
				tempenergyList21_0.add(energyList.get(i));
			} else if (data >= 1260 && data < 1290) {
				tempenergyList21_30.add(energyList.get(i));
			}

			/** 21:30-22：30 */
			else if (data >= 1290 && data < 1320) {
				tempenergyList22_0.add(energyList.get(i));
			} else if (data >= 1320 && data < 1350) {
				tempenergyList22_30.add(energyList.get(i));
			}

			/** 22:30-23：30 */
			else if (data >= 1350 && data < 1380) {
				tempenergyList23_0.add(energyList.get(i));

			} else if (data >= 1380 && data < 1410) {
				// Keys 1380 to 1409 land here, in slot 46, the last window with an upper bound.
				tempenergyList23_30.add(energyList.get(i));
			}
			/** 23：30 之后 */
			else if (data >= 1410) {
				// Every key from 1410 up, including keys past 1439, shares slot 47. A key that
				// large therefore adds to the last window instead of throwing.
				tempenergyList0_0.add(energyList.get(i));

			}
		}

		// Subtracts the first collected reading from the last, in list order, so the result
		// depends on the order of dataList within the window. For example, readings 3.0, 3.2 and
		// 3.5 give 0.5.
		if (tempenergyList0_30.size() > 0) {
			energyPointList.set(
					0,
					floatSubtract((float) (tempenergyList0_30.get(tempenergyList0_30.size() - 1)),
							(float) tempenergyList0_30.get(0)));
		} else {
			// An empty window leaves its slot at 0.
			energyPointList.set(0, 0.0f);
		}

		// Slot 1 covers keys 30 to 59. The same last-minus-first rule repeats for each slot below,
		// each with its own collector and index.
		if (tempenergyList1_0.size() > 0) {
			energyPointList.set(
					1,
					floatSubtract((float)tempenergyList1_0.get(tempenergyList1_0.size() - 1),
							(float) tempenergyList1_0.get(0)));
		} else {
			energyPointList.set(1, 0.0f);
		}

		if (tempenergyList1_30.size() > 0) {
			energyPointList.set(
					2,
					floatSubtract((float)tempenergyList1_30.get(tempenergyList1_30.size() - 1),
							(float) tempenergyList1_30.get(0)));
		} else {
			energyPointList.set(2, 0.0f);
		}
		

		if (tempenergyList2_0.size() > 0) {
			energyPointList.set(
					3,
					floatSubtract((float)tempenergyList2_0.get(tempenergyList2_0.size() - 1),
							(float) tempenergyList2_0.get(0)));
		} else {
			energyPointList.set(3, 0.0f);
		}

		if (tempenergyList2_30.size() > 0) {
			energyPointList.set(
					4,
					floatSubtract((float)tempenergyList2_30.get(tempenergyList2_30.size() - 1),
							(float) tempenergyList2_30.get(0)));
		} else {
			energyPointList.set(4, 0.0f);
		}
		

		if (tempenergyList3_0.size() > 0) {
			energyPointList.set(
					5,
					floatSubtract((float)tempenergyList3_0.get(tempenergyList3_0.size() - 1),
							(float) tempenergyList3_0.get(0)));
		} else {
			energyPointList.set(5, 0.0f);
		}

		if (tempenergyList3_30.size() > 0) {
			energyPointList.set(
					6,
					floatSubtract((float)tempenergyList3_30.get(tempenergyList3_30.size() - 1),
							(float) tempenergyList3_30.get(0)));
		} else {
			energyPointList.set(6, 0.0f);
		}
		

		if (tempenergyList4_0.size() > 0) {
			energyPointList.set(
					7,
					floatSubtract((float)tempenergyList4_0.get(tempenergyList4_0.size() - 1),
							(float)tempenergyList4_0.get(0)));
		} else {
			energyPointList.set(7, 0.0f);
		}

		if (tempenergyList4_30.size() > 0) {
			energyPointList.set(
					8,
					floatSubtract((float)tempenergyList4_30.get(tempenergyList4_30.size() - 1),
							(float) tempenergyList4_30.get(0)));
		} else {
			energyPointList.set(8, 0.0f);
		}
		

		if (tempenergyList5_0.size() > 0) {
			energyPointList.set(
					9,
					floatSubtract((float)tempenergyList5_0.get(tempenergyList5_0.size() - 1),
							(float) tempenergyList5_0.get(0)));
		} else {
			energyPointList.set(9, 0.0f);
		}

		if (tempenergyList5_30.size() > 0) {
			energyPointList.set(
					10,
					floatSubtract((float)tempenergyList5_30.get(tempenergyList5_30.size() - 1),
							(float) tempenergyList5_30.get(0)));
		} else {
			energyPointList.set(10, 0.0f);
		}
		

		if (tempenergyList6_0.size() > 0) {
			energyPointList.set(
					11,
					floatSubtract((float)tempenergyList6_0.get(tempenergyList6_0.size() - 1),
							(float) tempenergyList6_0.get(0)));
		} else {
			energyPointList.set(11, 0.0f);
		}

		if (tempenergyList6_30.size() > 0) {
			energyPointList.set(
					12,
					floatSubtract((float)tempenergyList6_30.get(tempenergyList6_30.size() - 1),
							(float) tempenergyList6_30.get(0)));
		} else {
			energyPointList.set(12, 0.0f);
		}
		

		if (tempenergyList7_0.size() > 0) {
			energyPointList.set(
					13,
					floatSubtract((float)tempenergyList7_0.get(tempenergyList7_0.size() - 1),
							(float) tempenergyList7_0.get(0)));
		} else {
			energyPointList.set(13, 0.0f);
		}

		if (tempenergyList7_30.size() > 0) {
			energyPointList.set(
					14,
					floatSubtract((float)tempenergyList7_30.get(tempenergyList7_30.size() - 1),
							(float) tempenergyList7_30.get(0)));
		} else {
			energyPointList.set(14, 0.0f);
		}
		

		if (tempenergyList8_0.size() > 0) {
			energyPointList.set(
					15,
					floatSubtract((float)tempenergyList8_0.get(tempenergyList8_0.size() - 1),
							(float) tempenergyList8_0.get(0)));
		} else {
			energyPointList.set(15, 0.0f);
		}

		if (tempenergyList8_30.size() > 0) {
			energyPointList.set(
					16,
					floatSubtract((float)tempenergyList8_30.get(tempenergyList8_30.size() - 1),
							(float) tempenergyList8_30.get(0)));
		} else {
			energyPointList.set(16, 0.0f);
		}
		

		if (tempenergyList9_0.size() > 0) {
			energyPointList.set(
					17,
					floatSubtract((float)tempenergyList9_0.get(tempenergyList9_0.size() - 1),
							(float) tempenergyList9_0.get(0)));
		} else {
			energyPointList.set(17, 0.0f);
		}

		if (tempenergyList9_30.size() > 0) {
			energyPointList.set(
					18,
					floatSubtract((float)tempenergyList9_30.get(tempenergyList9_30.size() - 1),
							(float) tempenergyList9_30.get(0)));
		} else {
			energyPointList.set(18, 0.0f);
		}
		

		if (tempenergyList10_0.size() > 0) {
			energyPointList.set(
					19,
					floatSubtract((float)tempenergyList10_0.get(tempenergyList10_0.size() - 1),
							(float) tempenergyList10_0.get(0)));
		} else {
			energyPointList.set(19, 0.0f);
		}

		// Slot 20 reads tempenergyList10_30, which holds keys 600 to 629.
		if (tempenergyList10_30.size() > 0) {
			energyPointList
					.set(20,
							floatSubtract(
									(float) tempenergyList10_30.get(tempenergyList10_30.size() - 1),
									(float) tempenergyList10_30.get(0)));
		} else {
			energyPointList.set(20, 0.0f);
		}

		if (tempenergyList11_0.size() > 0) {
			energyPointList.set(
					21,
					floatSubtract((float)tempenergyList11_0.get(tempenergyList11_0.size() - 1),
							(float) tempenergyList11_0.get(0)));
		} else {
			energyPointList.set(21, 0.0f);
		}

		if (tempenergyList11_30.size() > 0) {
			energyPointList.set(22, floatSubtract((float)

			(tempenergyList11_30.get(tempenergyList11_30.size() - 1)),
					(float) tempenergyList11_30.get(0)));
		} else {
			energyPointList.set(22, 0.0f);
		}
		

		if (tempenergyList12_0.size() > 0) {
			energyPointList.set(23, floatSubtract((float)

			(tempenergyList12_0.get(tempenergyList12_0.size() - 1)),
					(float) tempenergyList12_0.get(0)));
		} else {
			energyPointList.set(23, 0.0f);
		}

		if (tempenergyList12_30.size() > 0) {
			energyPointList.set(24, floatSubtract((float)

			(tempenergyList12_30.get(tempenergyList12_30.size() - 1)),
					(float) tempenergyList12_30.get(0)));
		} else {
			energyPointList.set(24, 0.0f);
		}
		

		if (tempenergyList13_0.size() > 0) {
			energyPointList.set(25, floatSubtract((float)

			(tempenergyList13_0.get(tempenergyList13_0.size() - 1)),
					(float) tempenergyList13_0.get(0)));
		} else {
			energyPointList.set(25, 0.0f);
		}

		if (tempenergyList13_30.size() > 0) {
			energyPointList.set(26, floatSubtract((float)

			(tempenergyList13_30.get(tempenergyList13_30.size() - 1)),
					(float) tempenergyList13_30.get(0)));
		} else {
			energyPointList.set(26, 0.0f);
		}
		

		if (tempenergyList14_0.size() > 0) {
			energyPointList.set(27, floatSubtract((float)

			(tempenergyList14_0.get(tempenergyList14_0.size() - 1)),
					(float) tempenergyList14_0.get(0)));
		} else {
			energyPointList.set(27, 0.0f);
		}

		if (tempenergyList14_30.size() > 0) {
			energyPointList.set(28, floatSubtract((float)

			(tempenergyList14_30.get(tempenergyList14_30.size() - 1)),
					(float) tempenergyList14_30.get(0)));
		} else {
			energyPointList.set(28, 0.0f);
		}
		

		if (tempenergyList15_0.size() > 0) {
			energyPointList.set(29, floatSubtract((float)

			(tempenergyList15_0.get(tempenergyList15_0.size() - 1)),
					(float) tempenergyList15_0.get(0)));
		} else {
			energyPointList.set(29, 0.0f);
		}

		if (tempenergyList15_30.size() > 0) {
			energyPointList.set(30, floatSubtract((float)

			(tempenergyList15_30.get(tempenergyList15_30.size() - 1)),
					(float) tempenergyList15_30.get(0)));
		} else {
			energyPointList.set(30, 0.0f);
		}
		

		if (tempenergyList16_0.size() > 0) {
			energyPointList.set(31, floatSubtract((float)

			(tempenergyList16_0.get(tempenergyList16_0.size() - 1)),
					(float) tempenergyList16_0.get(0)));
		} else {
			energyPointList.set(31, 0.0f);
		}

		if (tempenergyList16_30.size() > 0) {
			energyPointList.set(32, floatSubtract((float)

			(tempenergyList16_30.get(tempenergyList16_30.size() - 1)),
					(float) tempenergyList16_30.get(0)));
		} else {
			energyPointList.set(32, 0.0f);
		}
		

		if (tempenergyList17_0.size() > 0) {
			energyPointList.set(33, floatSubtract((float)

			(tempenergyList17_0.get(tempenergyList17_0.size() - 1)),
					(float) tempenergyList17_0.get(0)));
		} else {
			energyPointList.set(33, 0.0f);
		}

		if (tempenergyList17_30.size() > 0) {
			energyPointList.set(34, floatSubtract((float)

			(tempenergyList17_30.get(tempenergyList17_30.size() - 1)),
					(float) tempenergyList17_30.get(0)));
		} else {
			energyPointList.set(34, 0.0f);
		}
		

		if (tempenergyList18_0.size() > 0) {
			energyPointList.set(35, floatSubtract((float)

			(tempenergyList18_0.get(tempenergyList18_0.size() - 1)),
					(float) tempenergyList18_0.get(0)));
		} else {
			energyPointList.set(35, 0.0f);
		}

		if (tempenergyList18_30.size() > 0) {
			energyPointList.set(36, floatSubtract((float)

			(tempenergyList18_30.get(tempenergyList18_30.size() - 1)),
					(float) tempenergyList18_30.get(0)));
		} else {
			energyPointList.set(36, 0.0f);
		}
		

		if (tempenergyList19_0.size() > 0) {
			energyPointList.set(37, floatSubtract((float)

			(tempenergyList19_0.get(tempenergyList19_0.size() - 1)),
					(float) tempenergyList19_0.get(0)));
		} else {
			energyPointList.set(37, 0.0f);
		}

		if (tempenergyList19_30.size() > 0) {
			energyPointList.set(38, floatSubtract((float)

			(tempenergyList19_30.get(tempenergyList19_30.size() - 1)),
					(float) tempenergyList19_30.get(0)));
		} else {
			energyPointList.set(38, 0.0f);
		}
		

		if (tempenergyList20_0.size() > 0) {
			energyPointList.set(39, floatSubtract((float)

			(tempenergyList20_0.get(tempenergyList20_0.size() - 1)),
					(float) tempenergyList20_0.get(0)));
		} else {
			energyPointList.set(39, 0.0f);
		}

		if (tempenergyList20_30.size() > 0) {
			energyPointList.set(40, floatSubtract((float)

			(tempenergyList20_30.get(tempenergyList20_30.size() - 1)),
					(float) tempenergyList20_30.get(0)));
		} else {
			energyPointList.set(40, 0.0f);
		}
		

		if (tempenergyList21_0.size() > 0) {
			energyPointList.set(41, floatSubtract((float)

			(tempenergyList21_0.get(tempenergyList21_0.size() - 1)),
					(float) tempenergyList21_0.get(0)));
		} else {
			energyPointList.set(41, 0.0f);
		}

		if (tempenergyList21_30.size() > 0) {
			energyPointList.set(42, floatSubtract((float)

			(tempenergyList21_30.get(tempenergyList21_30.size() - 1)),
					(float) tempenergyList21_30.get(0)));
		} else {
			energyPointList.set(42, 0.0f);
		}
		

		if (tempenergyList22_0.size() > 0) {
			energyPointList.set(43, floatSubtract((float)

			(tempenergyList22_0.get(tempenergyList22_0.size() - 1)),
					(float) tempenergyList22_0.get(0)));
		} else {
			energyPointList.set(43, 0.0f);
		}

		if (tempenergyList22_30.size() > 0) {
			energyPointList.set(44, floatSubtract((float)

			(tempenergyList22_30.get(tempenergyList22_30.size() - 1)),
					(float) tempenergyList22_30.get(0)));
		} else {
			energyPointList.set(44, 0.0f);
		}
		

		if (tempenergyList23_0.size() > 0) {
			energyPointList.set(45, floatSubtract((float)

			(tempenergyList23_0.get(tempenergyList23_0.size() - 1)),
					(float) tempenergyList23_0.get(0)));
		} else {
			energyPointList.set(45, 0.0f);
		}

		if (tempenergyList23_30.size() > 0) {
			energyPointList.set(46, floatSubtract((float)

			(tempenergyList23_30.get(tempenergyList23_30.size() - 1)),
					(float) tempenergyList23_30.get(0)));
		} else {
			energyPointList.set(46, 0.0f);
		}
		

		// Slot 47 comes from the open-ended collector, so any key of 1410 or more adds a reading
		// to this difference.
		if (tempenergyList0_0.size() > 0) {
			energyPointList.set(47, floatSubtract((float)

			(tempenergyList0_0.get(tempenergyList0_0.size() - 1)),
					(float) tempenergyList0_0.get(0)));
		} else {
			energyPointList.set(47, 0.0f);
		}

		// Always returns 48 elements. Slot k covers keys 30k to 30k + 29, except slot 47, which is
		// open-ended.
		return energyPointList;

	}
      
    /** 
     * 提供精确的减法运算。 
     *  
     * @param v1 被减数 
     * @param v2 减数 
     * @return 两个参数的差 
     */  
    private static float floatSubtract(float v1, float v2) {  
        // Each float is turned into its shortest decimal text with Float.toString before the
        // BigDecimal is built, so the subtraction works on the printed digits rather than on the
        // binary value. For example, 10.9f minus 10.0f gives 0.9f here, whereas plain float
        // subtraction gives about 0.8999996. A NaN or infinite argument throws
        // NumberFormatException, because BigDecimal cannot parse that text.
        BigDecimal b1 = new BigDecimal(Float.toString(v1));  
        BigDecimal b2 = new BigDecimal(Float.toString(v2));  
        // The exact decimal difference is rounded once to the nearest float on return. A null
        // Float passed in by a caller fails earlier, when it is unboxed for the call.
        return b1.subtract(b2).floatValue();
    }  
      
 
}
