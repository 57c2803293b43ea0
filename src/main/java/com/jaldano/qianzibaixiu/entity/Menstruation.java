/*
 * Maps one row of the tb_menstruation table through ORMLite. A row holds a user_id, a date string,
 * a second string stored in the menstruationDateLongs column, and integer day-count and cycle
 * values. The class holds no logic. ORMLite fills it through the no-argument constructor and the
 * annotated fields, while callers build new rows with the five-argument constructor.
 */
package com.jaldano.qianzibaixiu.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_menstruation")
public class Menstruation {
	/**
	 * Reads the menstruationDateLongs field; the getter and setter names drop the trailing s of
	 * that field and its column.
	 */
	public String getMenstruationDateLong() {
		return menstruationDateLongs;
	}

	public void setMenstruationDateLong(String menstruationDateLong) {
		this.menstruationDateLongs = menstruationDateLong;
	}

	@DatabaseField(columnName = "menstruationDateLongs")
	private String menstruationDateLongs;

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	/**
	 * Neither this nor any other field is marked as id or generatedId, so rows are told apart only
	 * by their column values.
	 */
	@DatabaseField(dataType = DataType.INTEGER)
	private int user_id;

	public String getMenstruationDate() {
		return menstruationDate;
	}

	public void setMenstruationDate(String menstruationDate) {
		this.menstruationDate = menstruationDate;
	}

	@DatabaseField(dataType = DataType.STRING)
	private String menstruationDate;

	public int getMenstrualDays() {
		return menstrualDays;
	}

	public void setMenstrualDays(int menstrualDays) {
		this.menstrualDays = menstrualDays;
	}

	@DatabaseField(dataType = DataType.INTEGER)
	private int menstrualDays;
	@DatabaseField(dataType = DataType.INTEGER)
	private int menstrualCycle;

	public int getMenstrualCycle() {
		return menstrualCycle;
	}

	public void setMenstrualCycle(int menstrualCycle) {
		this.menstrualCycle = menstrualCycle;
	}

	public Menstruation() {
	}

	/**
	 * The argument order differs from the field order: the date string comes before the
	 * menstruationDateLongs value, so callers must pass them in that order.
	 */
	public Menstruation(int user_id, String menstruationDate,
			String menstruationDateLongs, int menstrualDays, int menstrualCycle) {
		this.user_id = user_id;
		this.menstruationDate = menstruationDate;
		this.menstrualDays = menstrualDays;
		this.menstrualCycle = menstrualCycle;
		this.menstruationDateLongs = menstruationDateLongs;
	}

	@Override
	public String toString() {
		return "Menstruation [menstruationDateLongs=" + menstruationDateLongs
				+ ", user_id=" + user_id + ", menstruationDate="
				+ menstruationDate + ", menstrualDays=" + menstrualDays
				+ ", menstrualCycle=" + menstrualCycle + "]";
	}

}
