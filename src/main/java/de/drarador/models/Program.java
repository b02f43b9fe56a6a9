/*
 * Holds the edited G-code program as an ordered list of parsed commands, together with the machine
 * state they are compiled against, and draws it. Editing methods change the list under the
 * object's lock and set isDirty. The next render sees the flag and recompiles every command in
 * order against a freshly reset machine, rebuilds the table and material cuboids, and updates the
 * cameras. A single static instance is replaced by initProgram. The file helpers return null on
 * success and the exception message on failure.
 */
package de.drarador.models;

import android.content.Context;

import com.badlogic.gdx.graphics.GL11;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

import de.drarador.Game;
import de.drarador.ProgramInterface;
import de.drarador.Utils;
import de.drarador.core.AndroidUtils;
import de.drarador.shapes.MyCuboid;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;

public class Program implements ProgramInterface {

	public static Program mProgram;
	public static final int DEFAULT_MAX_INSTR = 1000;
	public static final int DEFAULT_STEP_SIZE = 1;
	public Context mContext;
	public ArrayList<Command> mCommands;
	private MyCuboid mTable;
	private MyCuboid mMaterial;
	public Machine machine;
	public String mFileName;
	public int mMaxLines;
	public BoundingBox boundingBox;
	/**
	 * Index of the selected command; -1 means no selection.
	 */
	public int selectedItemPosition = -1;
	public ProgramLoadedListener fileReadListener;
	/**
	 * Starts true so the first render compiles the commands and builds the cuboids before they are
	 * drawn.
	 */
	public volatile boolean isDirty = true;

	public Program(Context context) {
		mMaxLines = DEFAULT_MAX_INSTR;
		mCommands = new ArrayList<Command>(200);

		machine = new Machine();
		isDirty = true;
		mContext = context;
	}

	public Command getCommand(int position) {
		return mCommands.get(position);
	}

	public int size() {
		int s = 0;
		if (mCommands != null)
			s = mCommands.size();
		return s;
	}

	public void add(Command c, int position) {
		synchronized (this) {
			// Once the list reaches mMaxLines, the command is dropped without any error.
			if (mCommands.size() < this.mMaxLines) {
				mCommands.add(position, c);
				isDirty = true;
			}
		}
	}

	public void setDirty() {
		synchronized (this) {
			isDirty = true;
		}
	}

	public void add(Command c) {
		synchronized (this) {
			if (mMaxLines > mCommands.size() ) {
				mCommands.add(c);
				isDirty = true;
			}
		}
	}

	public void moveCommand(int fromPosition, int toPosition) {
		synchronized (this) {
			Command cmd = mCommands.remove(fromPosition);
			// toPosition is applied to the list after the removal, so it counts positions without
			// the moved command.
			mCommands.add(toPosition, cmd);
			isDirty = true;
		}
	}

	public Command getCurrentCommand() {
		Command c = null;
		try {
			// A selection of -1 or past the end throws inside get, and the catch turns that into a
			// null result.
			c = mCommands.get(selectedItemPosition);
		} catch (Exception ex){

		}
		return c;
	}

	public void replaceCurrentCommand(Command c, Context androidContext) {
		synchronized (this) {
			Command oldOne =  getCurrentCommand();
			// The selected command object is kept and overwritten from c, so a command must be
			// selected when this is called.
			oldOne.setFrom(c, androidContext);
			isDirty = true;
		}
	}

	public void addAfterCurrentPos(Command c) {
		synchronized (this) {
			if (selectedItemPosition >= 0) {
				// The pre-increment inserts the new command just after the selection and moves the
				// selection onto it.
				add(c, ++selectedItemPosition);
			} else {
				add(c);
			}
			isDirty = true;
		}
	}

	public BoundingBox getBoundingBox() {
		// Gathers the points of every command and extends the box around each one; with no points
		// the box stays as newly constructed.
		BoundingBox bb = new BoundingBox();
		ArrayList<Vector3> points = new ArrayList<Vector3>();
		for (int i = 0; i < mCommands.size(); i++) {
			ArrayList<Vector3> p = mCommands.get(i).getPoints();
			if (p != null) {
				points.addAll(p);
			}
		}

		for (int i = 0; i < points.size(); i++) {
			bb.ext(points.get(i));
		}

		return bb;
	}

	public void deleteCurrentCommand() {
		synchronized (this) {
			Command c = getCurrentCommand();
			if(c != null){
				mCommands.remove(c);
				selectedItemPosition--;
			}	
			isDirty = true;
		}
	}
	public static Program initProgram(String fileKey, String fileName, Context context) {

		if(mProgram!=null){
			mProgram.disposeCommands();
			mProgram = null;
		}
		mProgram = new Program(context);

		// no file or loading failed: fill in a sample program
		if (fileName == null || mProgram.loadFile(fileKey, fileName) != null) {
			Command c1 = parse("G55 X10");
			Command c2 = parse("G00 X10 Z5");
			Command c3 = parse("G01 X15 Z5");
			Command c3b = parse("G84 Z-10 D3 F50 H50 E50");

			Command c4 = parse("T2");
			Command c5 = parse("G01 X35 Y25 Z5");
			Command c5b = parse("G84 Z-10 D3 F50 H50 E50");

			Command c6 = parse("G03 I20 J15 X30 Y0");
			Command c7 = parse("G03 I40 J0 X50 Y0");

			Command c8 = parse("G87 X10 Y20 Z-10 R5 K2 D2 F2 E2 H4");

			mProgram.add(c1);
			mProgram.add(c2);
			mProgram.add(c3);
			mProgram.add(c3b);
			mProgram.add(c4);
			mProgram.add(c5);
			mProgram.add(c5b);
			mProgram.add(c6);
			mProgram.add(c7);
			mProgram.add(c8);
		}
		
		Utils.log("program size "+mProgram.size());
		mProgram.isDirty = true;
		return mProgram;
	}

	public String saveToFile(String filekey, String fileName) {
		String retVal = null;
		try {
			File file = new File(fileName);
			FileOutputStream fileOS = new FileOutputStream(file);
			try {
				for (int i = 0; i < mCommands.size(); i++) {
					fileOS.write(mCommands.get(i).text.getBytes());
					fileOS.write("\n".getBytes());
				}
			} finally {
				fileOS.close();
			}

			mFileName = filekey;
		} catch (Exception e) {
			retVal = e.getMessage();
			AndroidUtils.logException(e);
		}
		return retVal;
	}

	public String loadFile(String fileKey, String fileName) {
		synchronized (this) {
			String retVal = null;
			try {
				File file = new File(fileName);

				FileReader inputReader = new FileReader(file);
				// Opening the reader before disposing means a missing file throws before the
				// current commands are touched.
				disposeCommands();

				int i = 0;
				BufferedReader bufRead = new BufferedReader(inputReader);
				mCommands.clear();

				String line;
				try {
					// i counts every line read, including lines that fail to parse. With mMaxLines
					// 1000, a file of 1200 lines stops after 1000 reads.
					while (((line = bufRead.readLine()) != null) && (i++ < this.mMaxLines)) {
						Command c = parse(line);
						if (c != null) {
							c.text = line;
							mCommands.add(c);
						}
					}
				} finally {
					bufRead.close();
				}
				mFileName = fileKey;

			} catch (Exception e) {
				retVal = e.getMessage();
				AndroidUtils.logException(e);
			}
			isDirty = true;
			if (fileReadListener != null) {
				fileReadListener.notifyProgramLoaded();
			}
			return retVal;
		}
	}

	private void disposeCommands() {
		synchronized (this) {

			if (mCommands != null) {
				for (int i = 0; i < mCommands.size(); i++) {
					mCommands.get(i).disposeShapes();
				}
			}

		}
	}

	/**
	 * Offers the line to each registered performer in list order, and the first non-null result
	 * wins, so the order of Performer.mPerformers decides which family claims a line. Returns null
	 * when no performer matches.
	 */
	public static Command parse(String line) {
		Command c = null;
		for (int i = 0; i < Performer.mPerformers.size(); i++) {
			c = Performer.mPerformers.get(i).parse(line);
			if (c != null) {
				break;
			}
		}
		if (c != null) {
			c.text = line;
		}
		return c;
	}

	@Override
	public void render(GL11 gl, Game g) {
		synchronized (this) {

			if (isDirty) {
				recompile(g, mContext);
				g.updateCameras();
			}
			isDirty = false;

			mTable.render(gl, 1.0f, machine.colorTable);
			mMaterial.render(gl, 1.0f, machine.colorMaterial);

			if (mCommands != null) {
				for (int i = 0; i < mCommands.size(); i++) {
					// After this loop the selected command is drawn a second time, highlighted, so
					// it is painted over the other commands.
					if (i == selectedItemPosition) {
						mCommands.get(i).render(true, gl, g, machine);
					} else {
						mCommands.get(i).render(false, gl, g, machine);
					}
				}
				Command currentCommand = getCurrentCommand();
				if(currentCommand!= null) {
					getCurrentCommand().render(true, gl, g, machine);	
				}
				
			}

		}
	}

	public void recompile(Game g, Context context) {
		Utils.log("recompiling");

		machine.reset();
		if (mCommands != null) {
			for (int i = 0; i < mCommands.size(); i++) {
				// Commands compile in list order against shared machine state, so earlier lines
				// such as T2 affect how later ones are compiled. A failure is only logged and
				// compilation continues.
				boolean isOk = mCommands.get(i).recompile(machine, context);
				if (!isOk) {
					Utils.log("failed compilation at line %d: %s. Error: %s", i, mCommands.get(i).text, mCommands.get(i).getErrors());
				}
			}
		}

		
		boundingBox = getBoundingBox();

		Vector3 vE = machine.vTableSize.cpy();
		// The table depth is negated so the cuboid reaches from the origin down to minus the table
		// height.
		vE.z = -vE.z;
		Vector3 vM = machine.vMaterialSize.cpy();

		mTable = new MyCuboid(new Vector3(0, 0, 0), vE);
		mTable.build();

		vM.z = -vM.z;
		// The material box spans from the zero point to the zero point plus its size, with depth
		// again pointing down.
		vM.add(machine.vZeroPoint);
		
		mMaterial = new MyCuboid(machine.vZeroPoint, vM);
		mMaterial.build();
	}

	public void reset() {
		synchronized (this) {
			disposeCommands();
			mCommands.clear();
		}
		mFileName = null;
		if (fileReadListener != null) {
			fileReadListener.notifyProgramLoaded();
		}
	}

	@Override
	public void dispose() {
		disposeCommands();
		mCommands.clear();
	}

	public void setMaxInstructions(Integer m) {
		mMaxLines  = m;

		if (mCommands.size() > mMaxLines) {
			synchronized (this) {
				// Removing at the same index repeatedly works because each removal shifts the
				// later commands down. With a limit of 3 and 5 commands, index 3 is removed twice.
				int i = mMaxLines;
				while (i < mCommands.size()) {
					mCommands.remove(i);
				}
				isDirty = true;
			}
		}
	}

	public int getInstructionNumber(int absoluteNumber) {
		int ins = 1;
		// Counts the commands before absoluteNumber that have a performer and are not comments,
		// starting from 1. For [comment, G00, G01] and absoluteNumber 2, only G00 counts, so the
		// result is 2.
		for (int i = 0; i < mCommands.size() && i < absoluteNumber; i++) {
			if (mCommands.get(i).mPerformer != null && !mCommands.get(i).mPerformer.isComment) {
				ins++;
			}
		}
		return ins;
	}

	public void setTableSize(int width, int length, int h) {
		machine.setTableSize(width, length, h);
		isDirty = true;
	}

	public void setMaterialSize(int width, int length, int h) {
		machine.setMaterialSize(width, length, h);
		isDirty = true;
	}

	public void setZeroPoint(float x, float y, float z) {
		machine.setZeroPoint(x, y, z);
		isDirty = true;
	}

	public String getCommandsAsString() {
		String retVal = "";
		if (mCommands != null && mCommands.size() > 0) {
			// Lines are joined with CRLF and have no trailing separator, while saveToFile ends
			// every line with a plain newline.
			for (int i = 0; i<  mCommands.size(); i++) {
				retVal += mCommands.get(i).text;
				if (i+1 < mCommands.size()) {
					retVal += "\r\n";
				}
			}
		}
		return retVal;
	}
}
