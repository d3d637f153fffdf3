/*
 * Builds and parses the message for one doodle stroke. The constructor sets the action key and an
 * empty Data, callers set the stroke fields and add points in drawing order, and toJson writes it
 * all with the points as a JSON array under PointsArr. jsonToObject reads a received stroke back.
 */
package cn.teltaren.android.qtapplib.bean.TeachingData;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * One doodle stroke ("data_name_action"): the stroke attributes and its points.
 */
public class DoodleActionData extends BaseData {

	public static class Data {

		private int ActionType;
		private int PageId;
		private int Type;
		private float Width;
		private List<Point> PointsArr = new ArrayList<Point>();

		public int getActionType() {
			return ActionType;
		}

		public void setActionType(int actionType) {
			ActionType = actionType;
		}

		public int getPageId() {
			return PageId;
		}

		public void setPageId(int pageId) {
			PageId = pageId;
		}

		/**
		 * The pen style value (colour and alpha, see DoodleConfig).
		 */
		public int getType() {
			return Type;
		}

		public void setType(int type) {
			Type = type;
		}

		public float getWidth() {
			return Width;
		}

		public void setWidth(float width) {
			Width = width;
		}

		/**
		 * Never null: a message without points gives an empty list.
		 */
		public List<Point> getPointsArr() {
			if (PointsArr == null) {
				PointsArr = new ArrayList<Point>();
			}
			return PointsArr;
		}

		/**
		 * Goes through getPointsArr, so a list left null by parsing is replaced before the add.
		 * Points keep the order in which they are added.
		 */
		public void addPoints(Point point) {
			getPointsArr().add(point);
		}
	}

	private Data data;

	public DoodleActionData() {
		super();
		setActionTypeKey("data_name_action");
		data = new Data();
	}

	public Data getData() {
		return data;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

	public static DoodleActionData jsonToObject(String json) {
		return new Gson().fromJson(json, DoodleActionData.class);
	}
}
