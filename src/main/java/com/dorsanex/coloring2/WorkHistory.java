/*
 * Records a painting's actions as an append-only log plus an undo stack of the paint actions still
 * in effect. load must run before other use, since both lists exist only after it;
 * WorkItem.getHistory calls it lazily. recordAction changes both lists under a lock and marks the
 * history dirty, and save writes the whole log as a binary file that load reads back and replays
 * into the undo stack. A history built with a parent copies the parent's file over its own on the
 * first load.
 */
package com.dorsanex.coloring2;

import android.content.Context;
import android.util.Log;

import com.dorsanex.coloring.coloring.ColoringWork;
import com.dorsanex.util.ColoringTemplate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class WorkHistory {

	/**
	 * Full log, including UNDO entries and the paints they cancelled; this is what gets saved.
	 */
	private List<PaintAction> actions; 
		
	/**
	 * Paint actions not yet undone, rebuilt from the log on each load.
	 */
	private Stack<PaintAction> undoStack;
	
	public WorkHistory(String key, ColoringTemplate info) {
		this.key = key;
		this.work = info;
	}
	
	public WorkHistory(String key, ColoringTemplate info, WorkHistory parent) {
		this.key = key;
		this.work = info;
		this.parent = parent;
	}

    public PaintAction peekLast() {
        // Null when nothing is left to undo.
        return size() > 0 ? undoStack.peek() : null;
    }

    public void clearHistory(Context context) {
        try{
        // Deletes the file first, then empties both lists; any exception is printed and the
        // remaining steps skipped.
        new File(getFilePath()).delete();
        actions.clear();
        undoStack.clear();
        }
        catch(Exception e){e.printStackTrace();}
    }

	private String key;
	/**
	 * Guards both lists during recordAction and the snapshot taken in save.
	 */
	private Object lock = new Object();

	public void recordAction(PaintAction action) {
		synchronized (lock) {
			switch (action.getType()) {
			case PAINT:
				// A PAINT whose getX() equals getY() is dropped without touching either list or
				// the dirty flag.
				if (action.getX() == action.getY()) {
					return;
				}
				
				undoStack.push(action);
				actions.add(action);
				dirty = true;
				break;
			case UNDO:
				// An UNDO is logged only when there is a paint to cancel, so replaying the log in
				// load pops the same entries.
				if (peekLast() != null) {
					actions.add(action);
					dirty = true;
				}
				
				if (undoStack.size() > 0) {
					undoStack.pop();
				}
				break;
		
			}
		}
	}

	
	/**
	 * Set after a successful read or write; a missing or rejected file leaves it false, so
	 * WorkItem calls load again next time, which keeps the in-memory log and rebuilds the undo
	 * stack.
	 */
	private boolean loaded = false;
	/**
	 * True while the log has changes not yet written.
	 */
	private boolean dirty = false;
	/**
	 * Source of the initial log file; cleared after its single copy in load.
	 */
	private WorkHistory parent = null;
	
	/**
	 * Copies through a 1 KB buffer; errors are printed, and a missing source fails before the
	 * destination is opened, so no file is created.
	 */
	public void copyFile(File sourceFile, File destFile) {
        try (FileInputStream input = new FileInputStream(sourceFile);
             FileOutputStream output = new FileOutputStream(destFile)) {
        byte[] buf = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buf)) > 0) {
            output.write(buf, 0, bytesRead);
        }
        }
        catch(Exception e){e.printStackTrace();}
	}

	private ColoringTemplate work;

    public boolean isLoaded() {
        return loaded;
    }
    public String getFilePath() {
        return ColoringWork.getRecordJsonPath(work);
    }

	public void load(Context context) {
		FileInputStream in = null;
		try {
			File f = new File(getFilePath());
			
			if (parent != null) {
				context.getDir("", 0);
				copyFile(new File(parent.getFilePath()), f);
				parent = null;
			}

			if (f.exists()) {
				in = new FileInputStream(f);
				// Header is three native-order ints: version, record size and action count; unless
				// the version is 1 and records are 16 bytes, an exception skips reading the
				// records.
				byte[] header = new byte[3*4];
				in.read(header, 0, 3 * 4);
				ByteBuffer buffer = ByteBuffer.wrap(header);
				buffer.order(ByteOrder.nativeOrder());
				int version = buffer.getInt();
				int size = buffer.getInt();
				int actionCount = buffer.getInt();
				
				if (version != 1 || size != 16) {
					throw new UnsupportedEncodingException("Invalid history encoding");
				}
				
				// Records are 16 bytes each, so 5 actions take 80 bytes after the 12-byte header,
				// 92 in total.
				byte[] restOfFile = new byte[actionCount * 16];
				in.read(restOfFile, 0, restOfFile.length);
				buffer = ByteBuffer.wrap(restOfFile);
				buffer.order(ByteOrder.nativeOrder());
				actions = new ArrayList<>(actionCount);
				for (int i = 0; i < actionCount; i++) {
					actions.add(PaintAction.read(buffer));
				}
				loaded = true;
			} 				
		} catch (FileNotFoundException e) {
			Log.d("Hist", "load", e);
		} catch (Exception e) {
			Log.d("Hist", "load", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
			// Runs on every outcome, so a failed read still leaves a usable log.
			if (actions == null) {
				actions = new ArrayList<>();
			}
			undoStack = new Stack<>();
			// Replays the log: PAINT pushes, UNDO pops when it can; e.g. P1, P2, UNDO, P3 leaves
			// [P1, P3].
			for (PaintAction a : actions) {
				switch (a.getType()) {
				case PAINT:				
					undoStack.push(a);
					break;
				case UNDO:
					if (undoStack.size() > 0) {
						undoStack.pop();					
					}
					break;
				}	
			}
		}
	}	

	public void save(Context context) {
		if (dirty) {
			byte[] binaryData;
			synchronized (lock) {
				// Sized to the layout load reads: 12 header bytes plus 16 per action.
				binaryData = new byte[actions.size() * 16 + 12];
				ByteBuffer buffer = ByteBuffer.wrap(binaryData);
				buffer.order(ByteOrder.nativeOrder());
				buffer.putInt(1);
				buffer.putInt(16);
				buffer.putInt(actions.size());
				
				for (PaintAction a : actions) {
					a.write(buffer);
				}
				// Cleared with the snapshot, so an action recorded during the write stays dirty.
				dirty = false;
			}			
			// The write runs outside the lock so recording is not held up by disk work; on failure
			// dirty is set again so a later save retries.
			try (FileOutputStream fos = new FileOutputStream(new File(getFilePath()))) {
				fos.write(binaryData);
				loaded = true;
			} catch (Exception e) {
				Log.d("Hist", "saveHistory", e);
				dirty = true;
			}
		}		
	}

    /**
     * Walks the undo stack newest first, taking each action's getX(), skipping a value equal to
     * the one just taken and stopping at three, then reverses to oldest first; values 5,7,7,9 give
     * [5,7,9], while 5,7,5 keeps both 5s.
     */
    public List getRecentColors() {
        List result = new ArrayList();
        Integer lastColor = null;
        for (int i = undoStack.size() - 1; i >= 0; i--) {
            PaintAction a = undoStack.get(i);
            if (lastColor != null && a.getX() == lastColor) {
                continue;
            }
            lastColor = a.getX();
            result.add(lastColor);
            if (result.size() == 3) {
                break;
            }
        }
        Collections.reverse(result);

        return result;
    }

	/**
	 * Counts paints still in effect, not logged actions.
	 */
	public int size() {
		return undoStack.size();
	}

    public Iterator<PaintAction> iterateActions() {
        return undoStack.iterator();
    }

    /**
     * Unlike size, counts every logged action, so a history whose paints were all undone is not
     * empty.
     */
    public boolean isEmpty() {
        return actions.size() <= 0;
    }
}
