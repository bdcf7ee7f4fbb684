/*
 * Models one step of a diagnosis conversation parsed from JSON: ordered reply texts, an optional
 * entry point, an error code and message, and a sorted disease list for a result or answer options
 * for a question. parseJSONObject builds each instance. A static current talk and a static list of
 * chat Message objects are shared across the app, and setCurrent swaps both together. The nested
 * Message types carry what the chat shows, while Option and its subclasses describe the answers a
 * question allows, picked by their type string.
 */
package ir.tortezo.app.models;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiagnosisTalk {
    public static final long TIMEOUT = 108000000; // 30 hours in milliseconds

    /**
     * Private, so it changes only through setCurrent, which also starts a new empty message list.
     */
    private static DiagnosisTalk current = null;
	
	private ArrayList<Disease> diseases = null;
	private ArrayList<Option> options = null;
	/**
	 * Reply texts of this talk in ascending order value, filled by parseJSONObject; separate from
	 * the static list of Message objects.
	 */
	private ArrayList<String> msgs = new ArrayList<String>();
    private EntryPoint entryPoint;

    /**
     * Static chat history, not tied to one instance; setCurrent puts a new list here, so a
     * reference taken earlier from getMessages keeps the old entries.
     */
    private static ArrayList<Message> messages = new ArrayList<Message>();
	
	private int errCode = 0;
	private String errMessage = null;

    /**
     * Construction time in milliseconds, the starting point for the TIMEOUT check.
     */
    private long constructedAt = 0;

    public static ArrayList<Message> getMessages() {
        return messages;
    }

    public EntryPoint getEntryPoint() {
        return entryPoint;
    }

	public static final DiagnosisTalk getCurrent() {
		return current;
	}

	public static final void setCurrent(DiagnosisTalk current) {
        messages = new ArrayList<Message>();
		DiagnosisTalk.current = current;
	}

    public void setDiseases(ArrayList<Disease> diseases) {
        this.diseases = diseases;
    }

    /**
     * True once diseases is non-null, that is once the talk holds a result, or once TIMEOUT has
     * passed since construction; a talk built at noon without diseases expires thirty hours later.
     */
    public boolean isExpired() {
        return diseases != null || getPassedTime() >= TIMEOUT;
    }

    public static void removeLastMessage() {
        if (messages.size() > 0) {
            messages.remove(messages.size() - 1);
        }
    }

    public static void addMessage(Message m) {
        messages.add(m);
    }

    /**
     * List.remove calls the argument's equals, so passing a ReceivedMessage removes the first
     * entry that is a ReceivedMessage with the same text ignoring case, not only that exact
     * object.
     */
    public static void removeMessage(Message m) {
        messages.remove(m);
    }

    public static Message getLastMessage() {
        if (messages.size() > 0) {
            return messages.get(messages.size() - 1);
        }
        return null;
    }

    public DiagnosisTalk() {
        constructedAt = System.currentTimeMillis();
    }

    private long getPassedTime() {
        return (System.currentTimeMillis() - constructedAt);
    }

	public ArrayList<String> messages() { return msgs; }
	
	public String getErrorMessage() { return errMessage; }
	
	public int getErrorCode() { return errCode; }

	public ArrayList<Option> getOptions() { return options; }

	public ArrayList<Disease> getDiseases() { return diseases; }
	
	public static final DiagnosisTalk parseJSONObject(JSONObject object) throws Exception {
		DiagnosisTalk talk = new DiagnosisTalk();
		String type = null;
		
		// type is optional and compared case-sensitively below; without it neither diseases nor
		// options are read.
		if(object.has("type"))
			type = object.getString("type");
		
		if(object.has("entryPoint") && !object.isNull("entryPoint")) {
			talk.entryPoint = new EntryPoint(object.getJSONObject("entryPoint"));
		}
		
		// Error details are read only when ok is false and an error object is present; a result
		// without ok makes getBoolean throw, so the whole parse fails.
		if(object.has("result")) {
			JSONObject res = object.getJSONObject("result");
			if(!res.getBoolean("ok")) {
				if(res.has("error")) {
					JSONObject error = res.getJSONObject("error");
					talk.errCode = error.getInt("code");
					talk.errMessage = error.getString("msg");
				}
			}
		}
		
		// Each message needs both text and order or the parse throws. Texts are sorted by order
		// before being copied, so orders 3, 1, 2 give texts in the order 1, 2, 3. Collections.sort
		// is stable, so equal orders keep their JSON order.
		if(object.has("messages")) {
			JSONArray messages = object.getJSONArray("messages");
			int count = messages.length();
			ArrayList<VirtualMessage> m = new ArrayList<>();
			for(int i = 0; i < count; ++i) {
				JSONObject msg = messages.getJSONObject(i);
				String message = msg.getString("text");
				int order = msg.getInt("order");
				m.add(new VirtualMessage(order, message));
			}
			
			Collections.sort(m, new Comparator<VirtualMessage>() {
				@Override
				public int compare(VirtualMessage lhs, VirtualMessage rhs) {
					return (lhs.getOrder() - rhs.getOrder());
				}
			});
			
			for(VirtualMessage msg : m)
				talk.msgs.add(msg.getText());
		}
		
		if("result".equals(type)) {
			if(object.has("diseases") && !object.isNull("diseases")) {
				talk.diseases = Disease.parseJSONArray(object.getJSONArray("diseases"));
                // Sorts from highest to lowest percentage, compared at two decimals after
                // truncation. 40.0 goes before 12.5 since 4000 - 1250 is positive, while 0.456 and
                // 0.459 both become 45 and keep their input order.
                Collections.sort(talk.diseases, new Comparator<Disease>() {
					@Override
					public int compare(Disease lhs, Disease rhs) {
						double lp = lhs.getPercentage();
						double rp = rhs.getPercentage();
						
						return (int)(rp * 100) - (int)(lp * 100);
					}
				});
			}
		}
		
		// Options are read only for a question; for any other type getOptions returns null.
		if("question".equals(type)) {
			if(object.has("options")) {
				talk.options = Option.parseJSONArray(object.getJSONArray("options"));
			}
		}
		
		return talk;
	}
	
	/**
	 * Pairs a text with its order value so the texts can be sorted, after which only the text is
	 * kept.
	 */
	public static class VirtualMessage {
		int order;
		String text;
		
		public VirtualMessage(int order, String text) {
			this.order = order;
			this.text = text;
		}
		
		public int getOrder() { return order; }
		public String getText() { return text; }
	}
	
	public static class Disease {
		private String nameFa;
		private String nameEn;
		private String uri;
		private String fullName;
		private double percentage = 0;
		private double nearness = 0;
		private boolean isEmergency = false;
		
		public static final ArrayList<Disease> parseJSONArray(JSONArray value) throws Exception {
			ArrayList<Disease> items = new ArrayList<Disease>();
			for(int i = 0; i < value.length(); ++i) {
				Disease item = parseJSONObject(value.getJSONObject(i));
				if(item != null)
					items.add(item);
			}
			return items;
		}

        public Disease() {}
		
		/**
		 * Every key is optional, and a missing one leaves the default. full_name and uri go
		 * through toString, so a number is kept as its text, while a non-numeric percentage or
		 * nearness makes getDouble throw. nameFa and nameEn are not read here.
		 */
		public static final Disease parseJSONObject(JSONObject object) throws Exception {
			Disease disease = new Disease();
			
			if(object.has("full_name"))
				disease.fullName = object.get("full_name").toString();
			if(object.has("percentage"))
				disease.percentage = object.getDouble("percentage");
			if(object.has("uri"))
				disease.uri = object.get("uri").toString();
			if(object.has("nearness"))
				disease.nearness = object.getDouble("nearness");
			if(object.has("emergency"))
				disease.isEmergency = object.getBoolean("emergency");
			
			return disease;
			
		}

		public String getNameFa() {
			return nameFa;
		}
		
		public String getNameEn() {
			return nameEn;
		}
		
		public String getUri() {
			return uri;
		}
		
		public String getFullName() {
			return fullName;
		}
		
		public double getPercentage() {
			return percentage;
		}
		
		public double getNearness() {
			return nearness;
		}
		
		public boolean isEmergency() {
			return isEmergency;
		}

		/**
		 * The pattern .# keeps at most one fraction digit and needs no integer digit, so 45.67
		 * gives 45.7 and 0.5 gives .5.
		 */
		public String getFormattedPercentage() {
			DecimalFormat df = new DecimalFormat(".#");
			return df.format(percentage);
		}
	}

    /**
     * message that carries a disease
     **/

    public static final class DiseaseMessage extends Message {
        /**
         * Set by the constructor; the text inherited from Message stays null unless setMessage is
         * called.
         */
        public Disease disease = null;
        public DiseaseMessage(Disease d) {
            disease = d;
        }
        public Disease getDisease() {
            return disease;
        }
    }
	
	/**
	 * base message of the talk
	 **/

    public static class Message {
        /**
         * animated starts false and rid starts at -1 until their setters are called; msg holds the
         * text shown.
         */
        private boolean animated = false;
        private String msg = null;
        private int rid = -1;

        public Message() {}
        public void setRid(int id) {
            rid = id;
        }
        public int getRid() {
            return rid;
        }
        public void setMessage(String m) {
            msg = m;
        }
        public String getMessage() {
            return msg;
        }

        public void animated(boolean yes) {
            animated = yes;
        }
        public boolean animated() {
            return animated;
        }
    }
	
	public static final class ReceivedMessage extends Message {
		private ArrayList<Attachment> attachments = null;
        public ReceivedMessage(String m) {
            setMessage(m);
        }
		
		private void setAttachments(ArrayList<Attachment> a) {
			attachments = a;
		}

        /**
         * Two received messages are equal when their texts match ignoring case, such as Yes and
         * yes; otherwise it falls back to the inherited identity check.
         */
        @Override
        public boolean equals(Object obj) {
            if(obj != null && obj instanceof  ReceivedMessage) {
                if(((ReceivedMessage)obj).getMessage().equalsIgnoreCase(getMessage()))
                    return true;
            }
            return super.equals(obj);
        }

        public ArrayList<Attachment> getAttachments() {
			return attachments;
		}
	}
	
	/**
	 * msg (text) that I send to you
	 **/
	
	public static final class SentMessage extends Message {
		/**
		 * Stays false until setSent(true) is called.
		 */
		private boolean sent = false;
        public SentMessage(String m) {
            setMessage(m);
        }
        public void setSent(boolean s) {
            sent = s;
        }
		public boolean isSent() {
			return sent;
		}
	}
	
	/**
	 * entry point of the talk
	 **/
	
	public static final class EntryPoint {
		private String type;
		private String title;
		private String uri;
		
		/**
		 * Each of title, uri and type is taken only when its key is present and not JSON null;
		 * otherwise it stays null.
		 */
		public EntryPoint(JSONObject object) throws Exception {
			if(object.has("title") && !object.isNull("title"))
				title = object.getString("title");
			if(object.has("uri") && !object.isNull("uri"))
				uri = object.getString("uri");
			if(object.has("type") && !object.isNull("type"))
				type = object.getString("type");
		}
		
		public String getTitle() {
			return title;
		}
		
		public String getUri() {
			return uri;
		}
		
		public String getType() {
			return type;
		}
	}

	public static class Option {

		public HashMap<String, String> entries = null;

		public static final ArrayList<Option> parseJSONArray(JSONArray value) throws Exception {
			ArrayList<Option> options = new ArrayList<Option>();
			for(int i = 0; i < value.length(); ++i) {
				Option option = Option.parseJSONObject(value.getJSONObject(i));
				if(option != null)
					options.add(option);
			}
			return options;
		}
		
		public static final Option parseJSONObject(JSONObject object) throws Exception {
			
			Option option = null;

            // type is required, so an option without one makes getString throw. The match ignores
            // case, so "Radio" gives a RadioOption. Any unknown type gives an UnsupportedOption
            // and does not fail.
            String type = object.getString("type");
			if (type.equalsIgnoreCase(RadioOption.TYPE)) {
				option = new RadioOption();
            } else if(type.equalsIgnoreCase(CheckOption.TYPE)) {
				option = new CheckOption();
            } else if(type.equalsIgnoreCase(InputOption.TYPE)) {
				option = new InputOption();
            } else
				option = new UnsupportedOption();
			
			if(object.has("value")) {
				option.setValue(object.get("value"));
			}
			
			// Each entry value becomes text through toString, so a number 5 is stored as "5"; the
			// HashMap does not keep the JSON key order.
			if(object.has("entries")) {
				option.entries = new HashMap<String, String>();
				JSONObject entries = object.getJSONObject("entries");
				Iterator<String> keys = entries.keys();
				while(keys.hasNext()) {
					String key = keys.next();
					String value = entries.get(key).toString();
					option.entries.put(key, value);
				}
			}
			
			return option;
		}
		
		public Object getValue() { return null; }
		public void setEntries(HashMap<String, String> entries) {
			this.entries = entries;
		}
		
		protected void setValue(Object value) {}
		
		/**
		 * Creates the map on first use and returns this, so calls can be chained.
		 */
		public Option addEntry(String key, String value) {
			if(entries == null)
				entries = new HashMap<String, String>();
			entries.put(key, value);
			return this;
		}
		
		public HashMap<String, String> getEntries() {
			return entries;
		}
	}
	
	public static final class RadioOption extends Option {
		public static final String TYPE = "radio";
	}
	
	public static final class CheckOption extends Option {
		public static final String TYPE = "check";
	}
	
	public static final class InputOption extends Option {
		public static final String TYPE = "input";
	}
	
	public static final class UnsupportedOption extends Option {}
}
