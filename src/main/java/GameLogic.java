/*
 * Keeps the state and rules of a bubble-popping game on a 6x6 board of 36 cells, and also prepares
 * menu and text screens, drives the music and effect players, and stores high scores in RMS.
 * setCanvas must run first: it loads the stored records, and the board and screen methods read
 * sprites and flags from the canvas. A level starts with buildBoard, which fills bubbles with one
 * sprite per occupied cell and droplets with four sprites per cell. tapBubble then moves a cell
 * one frame toward bursting; a burst marks the cell in popped. resolveCollisions feeds that cell's
 * droplets into neighbouring bubbles, and isBoardIdle reports when no popped cell has droplets
 * left. recordScore ranks a finished score and writes the table back through saveHighScores.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

///////////////////////////////////////////////////////////
//
// Игровая логика.
//
public final class GameLogic  {
	
	/**
	 * Supplies the sprites and the teaching, canPlace, flashing and flashAnim members; setScreen,
	 * buildBoard and tapBubble dereference it, so it must be set through setCanvas first.
	 */
	private GameCanvas canvas; 						// Ссылка на канвас
	public int state;
	public byte nextState; 							// Следующее состояние. 
	public byte pending;							// Отложенные действия
	
	/**
	 * Stays -1 until the first setScreen call; it is static, so every instance shares it.
	 */
	public static byte screen = -1;					// Текущий экран.
	public static byte previousScreen;
	public static byte lastScreen;
	public static boolean ready;
	/**
	 * Set only by setScreen from the screen number; zero for screens without a menu.
	 */
	public byte menuCount; 				// Количество пунктов меню
	public byte savedState;				// Позиция меню, пока открыт подраздел
	public String[][] textLines; 			// Тексты, разбитые на строки
	public byte textPageCount;			// Количество страниц текста
	public int textX, textY;     				// Координаты текста
	public int titleX, titleY;       			// Заголовок
	public int textWidth, textHeight;   	// Ширина и высота текста
	public int scrollOffset;     			// Скроллинг текста

	public String menuLabels[] = new String[] 
	{
			"Далее", "Опции","Помощь", "Выйти"
	};
	public String optionLabels[] = new String[] 
	{
		"Звук"
	};
	
	public boolean soundOn;
	/**
	 * Each player is created once by loadSound and reused until releaseSound closes it; null means
	 * none exists yet.
	 */
	public Player musicPlayer, sfxPlayer;
	/**
	 * Reassigned on every open, so it only holds the store of the last load or save.
	 */
	private RecordStore recordStore; 				// Запись в RMS
	
	/**
	 * Starts at 10 on level 0 and grows by the bonus drops handed out in tapBubble.
	 */
	public int drops; 						// Запас капель игрока
	public Sprite[] bubbles;			
	public int poppedCount; 						// Уничтожено
	/**
	 * Counts only the bubbles placed by buildBoard, not those later created by tapping empty
	 * cells; tapBubble compares it with poppedCount to detect a cleared board.
	 */
	public int bubbleCount; 						// Всего пузырей
	public int totalScore; 							// Очки
	public int level; 								// Уровень
	public int timer;
	
	/**
	 * Indexed [cell][0..3], with the four droplets of each cell starting at that cell's position.
	 */
	public Sprite[][] droplets;
	/**
	 * True once a cell's bubble has burst; only the droplets of such cells are tested by
	 * resolveCollisions and isBoardIdle.
	 */
	public boolean[] popped = new boolean[36]; 		// Лопнул ли пузырь в клетке
	public boolean[] cleared = new boolean[36];
	/**
	 * Kept in descending order, with index 0 the best score; highScoreLevels holds the matching
	 * level, stored as level + 1.
	 */
	public int[] highScores = new int[5]; 			// Рекорды
	public int[] highScoreLevels = new int[5]; 		// с какого они уровня...
	/**
	 * Scratch value reused for every cell in buildBoard, first as a random roll and then as the
	 * chosen bubble type.
	 */
	private int type;								// Тип пузыря
	public int combo; 								// Счетчик комбо
	public int perfectCombo;
	public int flashCounter;						// Кадры вспышки
	public int blinkCounter;
	public int cursorX, cursorY;					// Координаты курсора
	
	/**
	 * Loads the "dataPay" store before the high-score store, so both record stores exist and carry
	 * a record 1 before any save.
	 */
	public void setCanvas(GameCanvas canvas) 
	{		
		this.canvas = canvas;
		loadData((byte) 3); 
		loadData((byte) 1); 
	}
	
	/**
	 * Remembers the current screen in previousScreen, then resets lastScreen to -1 and state,
	 * nextState and menuCount to zero before switching; ready is cleared so the new screen starts
	 * unprepared.
	 */
	public void setScreen(byte scr) 
	{
		previousScreen = screen;
		lastScreen = -1;
		nextState = 0;
		state = 0;
		menuCount = 0;
		
		// Only screens 2, 8 and 9 get menu entries, with 7, 4 and 1 items; every other screen
		// keeps menuCount at 0.
		switch (scr) 
		{
		  case 2: menuCount = 7; break;
		  case 8: menuCount = 4; break;
		  case 9: menuCount = 1; break;
		};

		// Resets the canvas's own scroll offset, not the scrollOffset field of this class.
		canvas.scrollOffset = 0;
		screen = scr;
		ready = false;
	}
	
	/**
	 * Sets the text box and title position for screen 1 or 2 from a bundled text file, or for
	 * screen 3 from the pages array; other values leave every field unchanged.
	 */
	public void loadScreenText(byte scr) 
	{  
		String str;

		switch (scr) 
		{
		  case 1:			  
			textX = 20;
    	    textY = 90;
    	    titleX = 20;
    	    
    	    titleY = 90;
    	    textWidth = 200;
    	    textHeight = 150;
    	    textPageCount = 1;
    	    str = Geometry.loadText("info/info_help.bmt");
			textLines = new String[textPageCount][]; 
			textLines[0] = Geometry.splitLines(str, Fonts.mainFont, textWidth);
			break;
			
		  case 2: 
			  textX = 40;
		    	textY = 90;
		    	titleX = 40;
		    	titleY = 90;
		    	textWidth = 160;
		    	textHeight = 150;
			  textPageCount = 1;
			  str = Geometry.loadText("info/info_about.bmt");
			  textLines = new String[textPageCount][];
			  textLines[0] = Geometry.splitLines(str, Fonts.mainFont, textWidth);
			  break;
		  
		  case 3:
			textX = 20;
	    	textY = 130;
	    	titleX = 20;
	    	titleY = 130;
	    	textWidth = 200;
	    	textHeight = 60;
	    	// One page per entry of pages, so the 7 tutorial strings give 7 pages, each wrapped
	    	// separately at a width of 200.
	    	textPageCount = (byte)pages.length;
			textLines = new String[textPageCount][]; 

			for (int i = 0; i < pages.length; i++)
   	    		textLines[i] = Geometry.splitLines(pages[i], Fonts.mainFont, textWidth);
	    	break;

		  default: break;
		};
		
	} 

	/**
	 * Nulls each line before dropping the arrays; titleX and titleY are not reset.
	 */
	public void clearText() 
	{ 
		textX = textY = 0;
	    textWidth = textHeight = 0;
	    textPageCount = 0;
	    scrollOffset = 0;

	    if (textLines != null) 
		{
			for (int i = 0; i < textLines.length; i ++) 
			{
				if (textLines[i] != null) 
				{
					for (int k = 0; k < textLines[i].length; k ++) 
						textLines[i][k] = null;
				}
			}
			textLines = null;
		}
	}
	
	/**
	 * Type 1 builds the music player and type 2 the effect player; a player that already exists is
	 * kept, so other music can only load after releaseSound.
	 */
	public void loadSound(byte type, byte sound) 
	{
		try 
		{
			switch (type) 
			{
			  case 1:
				  // Sound 1 picks the title tune and sound 2 the logo tune; other values leave the
				  // path null.
				  if (musicPlayer != null) break;
				
				  String str = null;
					
				  switch (sound) {
				    case 1: str = "/sound/music_title.mid"; break;
				    case 2: str = "/logo/soundlogo.mid"; break;
				  };
				  // Пробуем создать плеер с мелодией
				  // в формате *.mid
				  musicPlayer = Manager.createPlayer(getClass().
					  getResourceAsStream(str), "audio/midi");
					  // A loop count of -1 repeats the clip without end in MMAPI, so the title
					  // tune loops while the logo tune plays once. A player assigned before
					  // prefetch throws stays in the field, and later calls skip building it.
					  musicPlayer.prefetch();
				  
				
				  // Если это логотип, то нужно только 1 раз
				  // иначе мелодия будет играть в цикле
				  if (sound == 2) musicPlayer.setLoopCount(1);
				  else musicPlayer.setLoopCount(-1);
				  
				  break;
				  
			  case 2:
				  // Only sound 1 has an effect file; the player is prefetched and set to play once
				  // per start.
				  if (sfxPlayer != null) break;
				
 				  String str2 = null;
					
 				  switch(sound) {
					  case 1: str2 = "/sound/sound_game.wav"; break;
 				  };
 				  // Пробуем создать плеер со звуком
 				  // в формате *.wav
				  sfxPlayer = Manager.createPlayer(getClass().
					  getResourceAsStream(str2), "audio/x-wav");
					  sfxPlayer.prefetch(); 
					  sfxPlayer.setLoopCount(1);
				break;		  
			 };
		}
		catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Starts the chosen player only when soundOn is true and the player exists; a failure to start
	 * is printed and ignored.
	 */
	public void playSound(byte type) 
	{  
		try 
		{
		  switch (type) 
		  {
		    case 1:
		    	if (soundOn && musicPlayer != null) 
		    		musicPlayer.start();
		    	break;
		    	
		    case 2:
		    	if (soundOn && sfxPlayer != null)
		    		sfxPlayer.start();
		    	break;
		  }
		}
		catch (MediaException e) { e.printStackTrace(); }
	}

	/**
	 * Has the same soundOn and null guards as playSound, so with soundOn false it calls stop on
	 * neither player.
	 */
	public void stopSound(byte type) 
	{
		  try 
		  {
		    switch (type) 
		    {
		      case 1:
		    	  if (soundOn && musicPlayer != null) 
			    		musicPlayer.stop();
		    	break;
		    	
		      case 2:
		    	  if (soundOn && sfxPlayer != null) 
			    		sfxPlayer.stop();
		    	break;
		    }
		  }
		  catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Closes and clears only the music player, whatever type is passed; clearing the field lets
	 * loadSound build a new music player.
	 */
	public void releaseSound(byte type) 
	{
	  if (musicPlayer != null) 
	  {
		musicPlayer.close();
		musicPlayer = null;      
	  }
	}
	
	/**
	 * Returns null for names over 32 characters, the MIDP limit for record store names, and for
	 * any RMS failure.
	 */
	private static RecordStore openRecordStore(String str) 
	{
		  // Лимит имени - 32 символа.
		  if (str.length() > 32) return null;
		  
		  try 
		  {
		    // Открываем базу с указанным именем и создаём, если её нет.
		    RecordStore rs = RecordStore.openRecordStore(str, true);
		    // A new store gets a single 0xff byte as record 1, so record 1 always exists and
		    // loaders can tell that nothing has been saved yet.
		    if (rs.getNumRecords() == 0) // Данных нет?
		    {
		      // Создаём их.
		      byte[] dummy = { (byte) 0xff };
		      rs.addRecord(dummy, 0, dummy.length);
		    }
		    return rs;
		  } 
		  catch (Exception e) {  return null; }
	}
	 
	/**
	 * Packs the five score and level pairs as ten big-endian ints, 40 bytes, and overwrites record
	 * 1 of "dataAlways"; errors are ignored, leaving the stored table as it was.
	 */
	public void saveHighScores(byte type) 
	{
		recordStore = openRecordStore("dataAlways");
		if (recordStore != null) 
		{
			  ByteArrayOutputStream baos = new ByteArrayOutputStream();
			  DataOutputStream os = new DataOutputStream(baos);
		  
			  try 
			  {
				  
				  for (int i = 0; i < highScores.length; i ++) 
				  {
					  os.writeInt(highScores[i]);
					  os.writeInt(highScoreLevels[i]);
				  }
				  os.close();
				  
				  byte[] buf = baos.toByteArray();
				  // setRecord with id 1 works because openRecordStore always makes sure record 1
				  // exists.
				  recordStore.setRecord(1, buf, 0, buf.length);
				  recordStore.closeRecordStore();
			  }
			  catch (Exception e) { }
	   }
	}
	
	/**
	 * Type 1 reads the high-score table and type 3 opens the "dataPay" store; any other type does
	 * nothing.
	 */
	private void loadData(byte type) 
	{ 
		switch (type) 
		{
		  case 1:
			
			recordStore = openRecordStore("dataAlways");
			if (recordStore != null) 
			{
				try 
				{
			        byte[] dummy;
			        // A first byte of 0xff is the marker written by openRecordStore, meaning
			        // nothing has been saved, so the break leaves the tables at zero.
			        if ((dummy = recordStore.getRecord(1))[0] == (byte) 0xff)
			          break;
				    
			        DataInputStream os = new DataInputStream(
			        		new ByteArrayInputStream(dummy));
			        // Reads exactly five pairs in the order saveHighScores writes them; a shorter
			        // record throws, and the entries read before that keep their new values.
			        for (int i = 0; i < 5; i++) 
			        {
			        	highScores[i] = os.readInt();
			        	highScoreLevels[i] = os.readInt();
			        }	
			        os.close();
			        recordStore.closeRecordStore();
				} 
				catch (Exception e) {  }
			}
		  break;
		  
		  case 3:
			// Opening this store creates it and writes the 0xff marker on first run; no fields are
			// read from its record.
			recordStore = openRecordStore("dataPay");
			if (recordStore != null) 
			{
				try 
				{
					  byte[] dummy;
				      if ((dummy = recordStore.getRecord(1))[0] == (byte) 0xff) break;
				      
					  DataInputStream os = new DataInputStream(
							  new ByteArrayInputStream(dummy));
					  os.close();
					  recordStore.closeRecordStore();
				  }
				  catch (Exception e) { }
			}		  
		  break;
		};
	} 
	
	/**
	 * Calls the platform request and quits only if that request returns without an exception;
	 * otherwise the exception is printed and the app keeps running.
	 */
	public static void openUrl(String url) 
	{
		  try 
		  {
		    _Project.instance.platformRequest(url);
		    _Project.instance.quit();
		  } 
		  catch (Exception e) {  e.printStackTrace(); }
	}
	
	/**
	 * Builds a new level: each of the 36 cells gets a bubble type, then a bubble sprite (or none)
	 * and four droplet sprites at the cell's position.
	 */
	public void buildBoard() {

	    // Score and drop stock reset only on level 0; later levels carry both over.
	    if (level == 0) 
	    {
		  totalScore = 0; 
		  drops = 10;
	    }

	    timer = 0; 			
	    poppedCount = 0; 		
	    bubbleCount = 0;
	
	    for (int i = 0; i < 36; i++) 
	    {
		   cleared[i] = false; 
		} 
	   
	    cursorX = cursorY = 0; 
	    
	    // Fresh arrays replace the old sprites; popped is not reset here, only clearBoard clears
	    // it.
	    bubbles = new Sprite[36];
	    droplets = new Sprite[36][4];
	    
	    for (int i = 0; i < bubbles.length; i++) 			
	    {		 
	      // The teaching board is fixed: cells whose index is a multiple of 5, plus 14, 18 and 32,
	      // are type 1, then 12, 24 and 27 type 2, 23 and 28 type 3, 7 type 4, and all others
	      // empty.
	      if (canvas.teaching)
	      {	
		      if (i % 5 == 0 || i == 14 || i == 18 || i == 32) 	type = 1;
		      else if (i == 12 || i == 24 || i == 27) 			type = 2;
		      else if (i == 23 || i == 28) 						type = 3;
		      else if (i == 7) 									type = 4;
		      else 												type = 0;
	      }
	      else
	      {
	    	// The roll is mapped by thresholds that shift with level (0-4, 5-9, 10 and up). For
	    	// level 3, a roll of 50 falls past 40 and at or below 55, so the cell becomes type 2.
	    	if (level < 5)
	    	{
	    	  type  = Geometry.random(100);
	    	  if (type <= 40) 			type = 1;
	    	  else if (type <= 55) 		type = 2;
	    	  else if (type <= 70)	 	type = 3;
	    	  else if (type <= 85) 		type = 4;
	    	  else 						type = 0;
	    	}
	    	else
	    		if (level < 10)
	    		{
		    	    type = Geometry.random(100);
		    	     if (type <=30) 			type = 1;
		    	     else if (type <= 50) 		type = 2;
		    	     else if (type <= 70)	 	type = 3;
		    	     else if (type <= 85) 		type = 4;
		    	     else						type = 0;
	    		}
	    		else
	    		{
	    			type = Geometry.random(100);
	    			if (type <=20)	 			type = 1;
	    			else if (type <=40)			type = 2;
	    			else if (type <=60)			type = 3;
	    			else if (type <=80)			type = 4;
	    			else						type = 0;
	    		}
	      }
	    	
	      // Type n becomes frame n - 1, so type 1 starts at frame 0, one tap from bursting, and
	      // type 4 at frame 3; type 0 leaves the cell empty.
	      switch (type) 
		  {
	      // An empty cell still gets its four droplets, so tapBubble or a chain can fill it later.
	      case 0:
		    bubbles[i] = null;
		    
		    for (int j = 0; j < 4; j++) 
		    {
		      switch (j) 
			  {
		      case 0:
		        droplets[i][0] = new Sprite(
		        		canvas.smallInkSprite);
			    droplets[i][0].setFrame(0);
			    // Cell i sits at column i % 6 and row i / 6, 36 pixels apart. For cell 14 that is
			    // column 2, row 2, giving (30 + 72, 70 + 72) = (102, 142).
			    droplets[i][0].setPosition(
			    		 30 + (i %  6) * 36, 
			    		70 + (i / 6) * 36);
			  break;
			  
			case 1:	 
				droplets[i][1] = new Sprite(
						canvas.smallInkSprite);
				droplets[i][1].setFrame(1);
				// Droplets 1 to 3 get transforms 1 to 3 and droplet 0 gets none; the four frames
				// and transforms tell apart the four droplets that share a cell.
				droplets[i][1].setTransform((byte) 1);
				droplets[i][1].setPosition(
							 30 + (i %  6) * 36, 
				 			70 + (i / 6) * 36);
			break;
						
			case 2:
				droplets[i][2] = new Sprite(
						canvas.smallInkSprite);
				droplets[i][2].setFrame(2);
				droplets[i][2].setTransform((byte) 2);
				droplets[i][2].setPosition(
						 30 + (i %  6) * 36, 
			 			70 + (i / 6) * 36);  
				 break; 
								 
			default:
				droplets[i][3] = new Sprite(canvas.smallInkSprite);
				droplets[i][3].setFrame(3);
				droplets[i][3].setTransform((byte) 3);
				droplets[i][3].setPosition(
						 30 + (i %  6) * 36, 
			 			70 + (i / 6) * 36);
				break; 
			};
		};
		  
	    break;
	    
		 case 1: 
	    	  // Counted here so that tapBubble can tell when the last placed bubble has burst.
	    	  bubbleCount ++;
	          bubbles[i] = new Sprite(canvas.inkSprite);
	          bubbles[i].setFrame(0);
	          bubbles[i].setPosition(
	        		30 + (i %  6) * 36,
	        		70 + (i / 6) * 36);
	          bubbles[i].nextStep();	
	    
	          for (int j = 0; j < 4; j++) 
	          {
	        	switch (j) 
	        	{
	        	 case 0:
	        	    droplets[i][j] = new Sprite(
	        	    		canvas.smallInkSprite);
	        	    droplets[i][j].setFrame(j);
	        	    droplets[i][j].setPosition(
	        	    		 30 + (i %  6) * 36, 
	        	    		70 + (i / 6) * 36);
	        	 break;
	        		  
	        	 case 1:	        		
	        		 droplets[i][j] = new Sprite(
	        				 canvas.smallInkSprite);
	        		 droplets[i][j].setFrame(j);
	        		 droplets[i][j].setTransform((byte) 1);
	        		 droplets[i][j].setPosition(
	        				 30 + (i %  6) * 36, 
	        				 70 + (i / 6) * 36);
	        	 break;
	        					
	        	 case 2:
	        	    droplets[i][j] = new Sprite(
	        	    		canvas.smallInkSprite);
	        		droplets[i][j].setFrame(j);
	        		droplets[i][j].setTransform((byte) 2);
	        		droplets[i][j].setPosition(
	        			 30 + (i %  6) * 36, 
	        			 70 + (i / 6) * 36);  
	        		 break; 							 
	        			 
	        	 case 3:
	        	    droplets[i][j] = new Sprite(
	        	    		canvas.smallInkSprite);
	        		droplets[i][j].setFrame(j);
	        		droplets[i][j].setTransform((byte) 3);
	        		droplets[i][j].setPosition(
	        				30 + (i %  6) * 36, 
	        				70 + (i / 6) * 36);
	        		break; 
	        	 };
	          }
	        break; 
	        
	    	  case 2: 
	    		  bubbleCount++;
	    		  bubbles[i] = new Sprite(canvas.inkSprite);
		          bubbles[i].setFrame(1);
		          bubbles[i].setPosition(
		        		30 + (i %  6) * 36, 
		        		70 + (i / 6) * 36);
		          bubbles[i].nextStep();	
		    
		          for (int j = 0; j < 4; j++) 
		          {
		        	switch (j) 
		        	{
		        	 case 0:
		        	    droplets[i][j] = new Sprite(
		        	    		canvas.smallInkSprite);
		        	    droplets[i][j].setFrame(j);
		        	    droplets[i][j].setPosition(
		        	    		 30 + (i %  6) * 36, 
		        	    		70 + (i / 6) * 36);
		        	 break;
		        		  
		        	 case 1:	        		
		        		 droplets[i][j] = new Sprite(canvas.smallInkSprite);
		        		 droplets[i][j].setFrame(j);
		        		 droplets[i][j].setTransform((byte) 1);
		        		 droplets[i][j].setPosition(
		        				 30 + (i %  6) * 36, 
		        				 70 + (i / 6) * 36);
		        	 break;
		        					
		        	 case 2:
		        	    droplets[i][j] = new Sprite(
		        	    		canvas.smallInkSprite);
		        		droplets[i][j].setFrame(j);
		        		droplets[i][j].setTransform((byte) 2);
		        		droplets[i][j].setPosition(
		        			 30 + (i %  6) * 36, 
		        			 70 + (i / 6) * 36);  
		        		 break; 
		        		 							 
		        	 case 3:
		        	    droplets[i][j] = new Sprite(
		        	    		canvas.smallInkSprite);
		        		droplets[i][j].setFrame(j);
		        		droplets[i][j].setTransform((byte) 3);
		        		droplets[i][j].setPosition(
		        				30 + (i %  6) * 36, 
		        				70 + (i / 6) * 36);
		        		break; 
		        	 };		 
		          }
		        break;   
		          
	        case 3: 
	    	  bubbleCount ++;
	          bubbles[i] = new Sprite(canvas.inkSprite);
	          bubbles[i].setFrame(2);
	          bubbles[i].setPosition(
	        		30 + (i %  6) * 36,
	        		70 + (i / 6) * 36);
	          bubbles[i].nextStep();

	          for (int j = 0; j < 4; j++) 
	          {
	        	switch (j) 
	        	{
	        	 case 0:
	        	    droplets[i][j] = new Sprite(
	        	    		canvas.smallInkSprite);
	        	    droplets[i][j].setFrame(j);
	        	    droplets[i][j].setPosition(
	        	    		 30 + (i %  6) * 36, 
	        	    		70 + (i / 6) * 36);
	        	 break;
	        		  
	        	 case 1:	  
	        		 droplets[i][j] = new Sprite(
	        				 canvas.smallInkSprite);
	        		 droplets[i][j].setFrame(j);
	        		 droplets[i][j].setTransform((byte) 1);
	        		 droplets[i][j].setPosition(
	        				 30 + (i %  6) * 36, 
	        				 70 + (i / 6) * 36);
	        	 break;
	        					
	        	 case 2:
	        	    droplets[i][j] = new Sprite(
	        	    		canvas.smallInkSprite);
	        		droplets[i][j].setFrame(j);
	        		droplets[i][j].setTransform((byte) 2);
	        		droplets[i][j].setPosition(
	        			 30 + (i %  6) * 36, 
	        			 70 + (i / 6) * 36);  
	        		 break; 
	        		 							 
	        	 case 3:
	        	    droplets[i][j] = new Sprite(
	        	    		canvas.smallInkSprite);
	        		droplets[i][j].setFrame(j);
	        		droplets[i][j].setTransform((byte) 3);
	        		droplets[i][j].setPosition(
	        				30 + (i %  6) * 36, 
	        				70 + (i / 6) * 36);
	        		break; 
	        	};
	          }
	        break; 
	        
	        case 4:	    	  
	    	  bubbleCount ++;
	          bubbles[i] = new Sprite(canvas.inkSprite);
	          bubbles[i].setFrame(3);
	          bubbles[i].setPosition(
	        		  30 + (i %  6) * 36,
	        		  70 + (i / 6) * 36);
	          bubbles[i].nextStep();
	    
	          for (int j = 0; j < 4; j++) 
	          {
	        	switch (j) 
	        	{
	        	 case 0:
	        	    droplets[i][j] = new Sprite(
	        	    		canvas.smallInkSprite);
	        	    droplets[i][j].setFrame(j);
	        	    droplets[i][j].setPosition(
	        	    		 30 + (i %  6) * 36, 
	        	    		70 + (i / 6) * 36);
	        	 break;
	        		  
	        	 case 1:	        		 
	        		 droplets[i][j] = new Sprite(
	        				 canvas.smallInkSprite);
	        		 droplets[i][j].setFrame(j);
	        		 droplets[i][j].setTransform((byte) 1);
	        		 droplets[i][j].setPosition(
	        				 30 + (i %  6) * 36, 
	        				 70 + (i / 6) * 36);
	        	 break;
	        					
	        	 case 2:
	        	    droplets[i][j] = new Sprite(
	        	    		canvas.smallInkSprite);
	        		droplets[i][j].setFrame(j);
	        		droplets[i][j].setTransform((byte) 2);
	        		droplets[i][j].setPosition(
	        			 30 + (i %  6) * 36, 
	        			 70 + (i / 6) * 36);  
	        		 break; 
	        		 							 
	        	 case 3:
	        	    droplets[i][j] = new Sprite(
	        	    		canvas.smallInkSprite);
	        		droplets[i][j].setFrame(j);
	        		droplets[i][j].setTransform((byte) 3);
	        		droplets[i][j].setPosition(
	        				30 + (i %  6) * 36, 
	        				70 + (i / 6) * 36);
	        		break; 
	        	 };
	          }	         


	        break; 
	        
		  };
	    }  
	}
	
	// Удаляет старые игровые спрайты
	public void clearBoard() 
	{
		// Needs a non-null bubbles array, so it must follow a buildBoard. The popped flags go back
		// to false, while droplets stays until the next buildBoard replaces it.
		for (int i = 0; i < 36; i++) 
		{
			if (bubbles[i] != null) bubbles[i] = null;
			popped[i] = false;
		}
		bubbles = null;
	}
	
	// Добавление капли в клетку; полный пузырь лопается
	public void tapBubble(int index) 
	{
		 // An empty cell receives a new bubble at frame 3 with four new droplets and is unmarked
		 // as popped. The early return means this tap only fills the cell and does not also
		 // advance the frame.
		 if (bubbles[index] == null) {
			 bubbles[index] = new Sprite(canvas.inkSprite);
			 bubbles[index].setFrame(3);
			 bubbles[index].setPosition(
	        		30 + (index %  6) * 36,
	        		70 + (index / 6) * 36);
			 bubbles[index].nextStep();
			 popped[index] = false;

			 for (int j = 0; j < 4; j++) 
	          {
	        	switch (j) 
	        	{
	        	 case 0:
	        	    droplets[index][j] = new Sprite(
	        	    		canvas.smallInkSprite);
	        	    droplets[index][j].setFrame(j);
	        	    droplets[index][j].setPosition(
	        	    		 30 + (index %  6) * 36, 
	        	    		70 + (index / 6) * 36);
	        	 break;
	        		  
	        	 case 1:	        		 
	        		 droplets[index][j] = new Sprite(
	        				 canvas.smallInkSprite);
	        		 droplets[index][j].setFrame(j);
	        		 droplets[index][j].setTransform((byte) 1);
	        		 droplets[index][j].setPosition(
	        				 30 + (index %  6) * 36, 
	        				 70 + (index / 6) * 36);
	        	 break;
	        					
	        	 case 2:
	        	    droplets[index][j] = new Sprite(
	        	    		canvas.smallInkSprite);
	        		droplets[index][j].setFrame(j);
	        		droplets[index][j].setTransform((byte) 2);
	        		droplets[index][j].setPosition(
	        			 30 + (index %  6) * 36, 
	        			 70 + (index / 6) * 36);  
	        		 break; 
	        		 							 
	        	 default:
	        	    droplets[index][j] = new Sprite(
	        	    		canvas.smallInkSprite);
	        		droplets[index][j].setFrame(j);
	        		droplets[index][j].setTransform((byte) 3);
	        		droplets[index][j].setPosition(
	        				30 + (index %  6) * 36, 
	        				70 + (index / 6) * 36);
	        		break; 
	        	 };
	          }		 
			 
			 return;
		} 
		
		
	    // Frames count down with each tap, 3 to 2 to 1 to 0, and a tap on frame 0 bursts the
	    // bubble.
	    switch (bubbles[index].getFrame()) 
	    {
	    // Bursting clears the cell's bubble and marks it popped, so its droplets start taking part
	    // in resolveCollisions.
	    case 0:
	    	if (bubbles[index] != null) 
		    {
			
				bubbles[index] = null; 
				canvas.canPlace = false;			
			
				poppedCount ++; 
				
				playSound((byte) 2);
				// Each burst adds 100, 200, 300 or 400 depending on the burst count so far: for
				// example, the 12th burst adds 200 and the 31st adds 400.
				if (poppedCount <10)
					totalScore = totalScore + 100;
				else if (poppedCount<20)	
					totalScore = totalScore + 200;
				else if (poppedCount <30)
					totalScore = totalScore + 300;
				else
					totalScore = totalScore + 400;
				    
				int i = 0;
				
				// Clearing every placed bubble is checked first and gives 10 drops, which beats
				// the 10th, 20th and 30th burst bonuses of 1, 3 and 5. With bubbleCount 20, the
				// 20th burst gives 10 drops, not 3.
				if (poppedCount == bubbleCount) i = 10;
				else if (poppedCount == 10) i = 1;
				else if (poppedCount == 20) i = 3;
				else if (poppedCount == 30) i = 5;
							
				// The flash animation restarts from its first step on every burst, even when no
				// bonus drop is added.
				canvas.flashAnim.resetSequence(0); 
				drops += i; 
				canvas.flashing = true;
				
				if (combo != 0) combo = 0;
		    }
	    // Set after the frame-0 branch, so the droplets of the burst cell become live for the next
	    // collision pass.
	    popped[index] = true;
			    
	    break;
	    
	    // Frames 1 to 3 each drop by one and the bubble stays; frame 3 becomes 2 and so on.
	    case 1:
	    	bubbles[index].setFrame(0);
	    	bubbles[index].nextStep();
	    break;
	    
	    case 2:
	    	bubbles[index].setFrame(1);
	    	bubbles[index].nextStep();		    	
	    break;
	    
	    case 3:
	    	bubbles[index].setFrame(2);
   	        bubbles[index].nextStep();
	    break;		    

		};
		return; 
	}

	/**
	 * Each live droplet of a popped cell is tested against every bubble. On a hit the droplet is
	 * removed and the hit bubble gets tapBubble, which can burst it in turn and so spread a chain.
	 * A cell burst this way is marked popped inside the loop; if its index is higher than the
	 * current cell, its droplets are tested in the same pass, otherwise in the next call.
	 */
	public void resolveCollisions() 
	{
		for (int i = 0; i < 36; i++) 
		{
			if (popped[i]) 
			{
				for (int j = 0; j < 4; j++) 
				if (droplets[i][j] != null) 
				{
					for (int k = 0; k < 36; k++) 
					{
						// The droplet is checked again because it may have been removed by an
						// earlier hit in this loop, so one droplet hits at most one bubble.
						if (bubbles[k] != null && droplets[i][j] != null) 
						{
							if(droplets[i][j].collidesWith(
									bubbles[k], 0, 0, true)) 
							{
								droplets[i][j] = null;
								tapBubble(k); 
							}
						}
					}
				}
			}
		}
	}

	// Проверка: не осталось ли летящих капель
	public boolean isBoardIdle() 
	{
		// Returns false as soon as any popped cell still has a droplet, and true when none are
		// left, including when no cell has burst.
		for (int i = 0; i < 36; i++) 
		{
			if (popped[i]) 
			{
				for (int j = 0; j < 4; j++) 
				{
					if (droplets[i][j] != null) 
					{
						return false;
					}
				}
			}
		}
		return true;
	}
	
	// Проверка, попадаем ли в таблицу рекордов
	public void recordScore(int score) 
	{
		  // Inserts the score by walking from the last slot upward: slot 4 is overwritten first,
		  // then the score is swapped past each weaker entry. With [500,400,300,200,100] and 350,
		  // slot 4 takes 350, swaps with 200 and then with 300, giving [500,400,350,300,200]. A
		  // score no higher than the last slot returns at once, without saving.
		  for (int i = 0; i < highScores.length; i++) 
		  {

		    // Последнее место в таблице
		    if (i == 0)  
		    {
		      if (score <= highScores[highScores.length-1-i])  
		        return;
		      
		      // Новый рекорд!
		      highScores[highScores.length-1-i] = score;
		      highScoreLevels[highScoreLevels.length-1-i] = level + 1;
		    }
		    
		    else if (score > highScores[highScores.length-1-i])  
		    {
		      // Смещаем результаты.
		      // Заносим результат забитого уровня
		      int prevRating = highScores[highScores.length-1-i];
		      int prevRating_Level = highScoreLevels[highScoreLevels.length-1-i];
		      highScores[highScores.length-1-i] = score;
		      highScoreLevels[highScoreLevels.length-1-i] = level + 1;
		      
		      // Slot length - i is where the new score sat one step earlier, so the displaced
		      // entry moves down one place.
		      highScores[highScores.length-i] = prevRating;
		      highScoreLevels[highScoreLevels.length-i] = prevRating_Level;
		    }
		  }
		  
		  // Теперь сохранению результат
		  saveHighScores((byte)1);
		  
		}

	/**
	 * Tutorial texts shown by screen 3, one page per entry, with explicit line breaks;
	 * loadScreenText takes the page count from the length of this array.
	 */
	private String[] pages =
	{
			"4/6 курсор влево, вправо.",
			"2/8 курсор вверх, вниз",
			"Каждый пузырь вмещает \n4 капли. Если добавить \nпятую, то пузырь лопнет.",
			"Нажмите 5, чтобы \nдобавить каплю и  \nпузырь увеличится.",
			"Нажмите ещё раз 5 и \nпузырь станет полный.",
			"Пятая капля заставит \nлопнуть пузырь и он \nразлетится на четыре \nкапли, наполняя соседние. \nПолучится цепная реакция.\nВаши капли показаны \nв верху слева. За \nкомбо получите \nдополнительные капли.",
			"Нажмите 5 для  \nдобавления капли. \nИ посмотрите эффект... "
	};
	
}
