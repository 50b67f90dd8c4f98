/*
 * Holds the settings, name lists and shared runtime state of a Bukkit plugin that limits what
 * non-authorized players may do, and offers the checks, getters and message senders for other
 * classes such as the four listeners, which are each built with this instance. On enable it resets
 * every field, registers the listeners at highest priority, creates the data folder and its files,
 * writes a default properties file if none exists, then loads the settings and hooks the
 * Permissions or GroupManager plugin when present. isAuthorized and isAdmin together decide who
 * counts as a guest, and most other methods build on them. The authorized and banned lists are
 * written back to text files on each change, while muted, frozen, infinite, the player index and
 * the creeper target pairs live only in memory until the next enable.
 */
package com.elbenix.sunshe.GuestPrev;

import com.nijiko.permissions.PermissionHandler;
import com.nijikokun.bukkit.Permissions.Permissions;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Properties;
import java.util.logging.Logger;

import org.anjocaido.groupmanager.GroupManager;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/* Mensagens de Interação no mc :

 1 -  Sorry, guests are not allowed to perform this action!
 2 -  Hi +name, you are currently registred as guest. You can visit freely or be a member by visiting our website.
 3 -  Chat is currently disabled for guests.
 4 -  Guests are currently not being accepted.
 5 -  To continue that way, you must be a member.
 6 -  What are you trying to do?
 7 -  Ladders can't be used from guests.
 8 -  All guest slots are currently busy, retry in a few minutes.
 9 -  GuestPrev Notify:

*/

public class GuestPrev extends JavaPlugin {  
	
//Start Declare Private 
	private final GuestPrevPlayerListener playerListener = new GuestPrevPlayerListener(this);
	/**
	 * Each listener gets this plugin instance at construction so it can read the settings and
	 * lists below; they only receive events once onEnable registers them.
	 */
	private final GuestPrevBlockListener blockListener = new GuestPrevBlockListener(this);
	private final GuestPrevVehicleListener vehicleListener = new GuestPrevVehicleListener(this);
	private final GuestPrevEntityListener entityListener = new GuestPrevEntityListener(this);	
  
	/**
	 * Handler taken from the Permissions plugin in setupPermissions; null when that plugin is
	 * absent, and the permission checks then skip it.
	 */
	protected PermissionHandler  Permissions;
	/**
	 * The GroupManager plugin itself, set in setupPermissions when found; null otherwise, in which
	 * case HasPermissions and isBuildTrue skip it.
	 */
	protected GroupManager      GrpManager;

    /**
     * Logger looked up by name; enable, disable and load-failure messages go through it at info
     * level.
     */
    protected static final Logger log = Logger.getLogger("Minecraft");
	
	/**
	 * Keys read by loadGuestPrevSettings and also used when onEnable writes the default file, so
	 * changing a key here changes both the written default and the lookup.
	 */
	private final String prevMessageKey              = "prev-message";
	private final String joinMessageKey              = "join-message";
	private final String chatMessageKey              = "chat-message";
	private final String kickMessageKey              = "kick-message";
	private final String wallMessageKey              = "wall-message";
	private final String wheatMessageKey             = "wheat-message";
	private final String ladderMessageKey            = "ladder-message";
	private final String maxguestsMessageKey 	     = "maxguests-message";
	private final String titleNotifyKey 	         = "title-notify";
	private final String chatPrefixKey              = "chat-prefix";
	private final String adminsKey                  = "admins";
	private final String opAsAdminsKey              = "opasadmins";	
	private final String workbenchKey               = "workbench";
	private final String allowedItemKey             = "alloweditem";
	private final String disabledChatKey            = "disabledchat";
	private final String useBuildKey                = "usebuild";
	private final String interactButtonsKey         = "interactbuttons";
	private final String interactLeversKey          = "interactlevers";
	private final String interactPressuresKey       = "interactpressures";
	private final String enterBoatsKey              = "enterboats";
	private final String enterMinecartsKey          = "enterminecarts";
	private final String openDoorsKey               = "opendoors";
	private final String useLaddersKey              = "useladders";
	private final String accessCommandsKey          = "accesscommands";
	private final String rejectGuestsKey            = "rejectguests";
	private final String preventCreepersKey         = "preventcreepers";
	private final String wallsHeightRadiusKey       = "wallsheightradius";
	private final String wallsForAllKey             = "wallsforall";
	private final String trampleWheatKey            = "tramplewheat";
	private final String maxGuestsKey               = "maxguests";
	private final String reserveSlotsKey            = "reserveslots";
	private final String advancedPermissionsKey     = "advancedpermissions";
	private final String logPlayersKey              = "logplayers";
	private final String attackSheepsKey            = "attacksheeps";
	private final String attackPigsKey              = "attackpigs";
	private final String attackCowsKey              = "attackcows";
	private final String attackChickensKey          = "attackchickens";
	private final String attackSquidsKey            = "attacksquids";
	private final String attackZombiesKey           = "attackzombies";
	private final String attackSkeletonsKey         = "attackskeletons";
	private final String attackSpidersKey           = "attackspiders";
	private final String attackCreepersKey          = "attackcreepers";
	private final String attackSlimesKey            = "attackslimes";
	private final String attackGuastsKey            = "attackguasts";
	private final String attackWolfsKey             = "attackwolfs";
	/**
	 * Files inside the plugin's data folder: one name per line for the authorized and banned
	 * lists, the settings file, and users.log, a properties-format store of per-user text.
	 */
	private final String authorizedFileName         = "authorized.txt";
	private final String bannedFileName             = "banned.txt";
	private final String propertiesFileName         = "guestprev.properties";	
	private final String usersFileName             = "users.log";
	
	/**
	 * Set in onEnable before any file access; every file path in this class is built from its
	 * absolute path plus the separator, so file methods need onEnable to have run first.
	 */
	private File dataFolder;
	/**
	 * Name lists compared case-insensitively by their lookup methods. admins and allowedItems are
	 * rebuilt from properties on each load, authorized and banned come from their files, and
	 * infinite, muted and frozen exist only in memory and start empty on each enable.
	 */
	private ArrayList admins;
	private ArrayList authorized;
	private ArrayList banned;
	private ArrayList allowedItems;
	private ArrayList infinite;
	private ArrayList muted;
	private ArrayList frozen;
	private String prevMessage;
	private String joinMessage;
	private String chatMessage;
	private String kickMessage;
	private String wallMessage;
	private String wheatMessage;
	private String ladderMessage;
	private String maxguestsMessage;
	private String titleNotify;
	private String chatPrefix;
	private String version;
	private boolean opAsAdmins;
	private boolean workbench;
	private boolean disabledChat;
	private boolean useBuild;
	private boolean interactButtons;
	private boolean interactLevers;
	private boolean interactPressures;
	private boolean enterBoats;
	private boolean enterMinecarts;
	private boolean openDoors;
	private boolean useLadders;
	/**
	 * Loaded from the rejectguests key and changeable at runtime through SetGuestsRefused, which
	 * does not write the file.
	 */
	private boolean guestsRefused;
	private boolean preventCreepers;
	private boolean wallsForAll;
	private boolean accessCommands;
	/**
	 * Clamped on load to the range 1..60.
	 */
	private int wallsHeightRadius;
	private boolean trampleWheat;
	/**
	 * Clamped on load to the range 0..200.
	 */
	private int maxGuests;
	private boolean reserveSlots;
	private boolean advancedPermissions; 
	private boolean logPlayers; 
	private boolean attackSheeps;        
	private boolean attackPigs;      
	private boolean attackCows;      
	private boolean attackChickens;      
	private boolean attackSquids;      
	private boolean attackZombies;      
	private boolean attackSkeletons;      
	private boolean attackSpiders;      
	private boolean attackCreepers;      
	private boolean attackSlimes;      
	private boolean attackGuasts;      
	private boolean attackWolfs;      

	/**
	 * Parallel lists: the id at each position in remoteCreepIds, stored as a decimal string, pairs
	 * with the Player at the same position in remoteCreepTargets, so every add and remove touches
	 * both at the same index.
	 */
	private ArrayList remoteCreepIds;
	private ArrayList remoteCreepTargets;
	/**
	 * Online player names in the order addPlayerIndex received them; a name's 1-based position
	 * here is the number shown by the online listings and accepted by GetIndexPlayerName.
	 */
	private ArrayList playerIndex;
	
	public String PlayerPlacingWall;
	public String PlayerRemovingWall;
	
	//Private End
	
	//Start Methods
	
	//onDisable
	public void onDisable() {
		log.info("[GuestPrev] is being disabled!");
	}

	//onEnable
	public void onEnable() {
		// The folder must be known before the file checks below build their paths from it.
		dataFolder = getDataFolder();
		
		// Every field is reset before loading so a re-enable starts from empty lists and defaults;
		// message and list fields must not be null because the getters and lookups use them
		// without null checks.
		prevMessage             = "";
		joinMessage             = "";
		chatMessage             = "";
		kickMessage             = "";
		wallMessage             = "";
		wheatMessage            = "";
		ladderMessage           = "";
		maxguestsMessage        = "";
		titleNotify        = "";
		chatPrefix             = "";		
		admins                  = new ArrayList();
		authorized              = new ArrayList();
		banned                  = new ArrayList();
		allowedItems            = new ArrayList();
		infinite                = new ArrayList();
		muted                   = new ArrayList();
		frozen                   = new ArrayList();
		opAsAdmins              = false;
		workbench               = false;
		disabledChat            = false;
		useBuild                = false;
		interactButtons         = false;
		interactLevers          = false;
		interactPressures       = false;
		enterBoats              = false;
		enterMinecarts          = false;
		openDoors               = false;
		useLadders              = false;
		accessCommands          = false;
		guestsRefused           = false;
		preventCreepers         = false;
		wallsForAll             = false;
		wallsHeightRadius       = 0;
		trampleWheat            = false;
		maxGuests               = 0;	
		reserveSlots            = false;	
		attackSheeps            = false;
        attackPigs              = false;
        attackCows              = false;
        attackChickens          = false;
        attackSquids            = false;
        attackZombies           = false;
        attackSkeletons         = false;
        attackSpiders           = false;
        attackCreepers          = false;
        attackSlimes            = false;
        attackGuasts            = false;
        attackWolfs             = false;
		advancedPermissions     = false;
		logPlayers              = false;
		remoteCreepIds          = new ArrayList();
		remoteCreepTargets      = new ArrayList();
		playerIndex             = new ArrayList();
		PlayerPlacingWall       = "";
		PlayerRemovingWall      = "";
		Permissions             = null;
		GrpManager              = null;
		

		// Each of the nineteen registrations below ties one event type to the listener that
		// handles it, all at Highest priority.
		PluginManager pm = this.getServer().getPluginManager();
		pm.registerEvent(Event.Type.PLAYER_COMMAND_PREPROCESS, playerListener, Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.PLAYER_CHAT, playerListener, Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.PLAYER_PICKUP_ITEM, playerListener, Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.PLAYER_DROP_ITEM, playerListener, Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.PLAYER_JOIN, playerListener, Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.PLAYER_QUIT, playerListener, Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.PLAYER_LOGIN, playerListener, Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.PLAYER_MOVE, playerListener, Event.Priority.Highest, this);	
		pm.registerEvent(Event.Type.BLOCK_PLACE, blockListener, Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.BLOCK_DAMAGE, blockListener, Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.PLAYER_INTERACT, playerListener, Event.Priority.Highest, this);
	    pm.registerEvent(Event.Type.BLOCK_BREAK, blockListener, Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.VEHICLE_ENTER, vehicleListener, Event.Priority.Highest, this);		
	    pm.registerEvent(Event.Type.VEHICLE_DAMAGE, vehicleListener, Event.Priority.Highest, this);		
	    pm.registerEvent(Event.Type.VEHICLE_COLLISION_ENTITY, vehicleListener, Event.Priority.Highest, this);		
	    pm.registerEvent(Event.Type.ENTITY_EXPLODE, entityListener, Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.ENTITY_TARGET, entityListener, Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.ENTITY_DEATH, entityListener, Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.ENTITY_DAMAGE, entityListener, Event.Priority.Highest, this);
		
		//Check Config Folder
		if (!dataFolder.exists()) {
			log.info("[GuestPrev] Creating Config Folder...");
			// Only the last folder level is created and the result is not checked; if it fails,
			// the file creations below log their own warnings.
			dataFolder.mkdir();
		}

		//Check authorized file
		File authorizedFile = new File(dataFolder.getAbsolutePath() + File.separator + authorizedFileName);
		// A missing list file is created empty so the reads in loadGuestPrevSettings find it; a
		// failure is only logged and enabling continues.
		if (!authorizedFile.exists()) {
			log.info("[GuestPrev] Creating Authorized File...");
			try {
				authorizedFile.createNewFile();
			}
			catch (IOException e) {
				log.info("[GuestPrev] [WARNING!] Authorized File could not be created!");
			}
		}
		
		//Check banned file
		File bannedFile = new File(dataFolder.getAbsolutePath() + File.separator + bannedFileName);
		if (!bannedFile.exists()) {
			log.info("[GuestPrev] Creating Banned File...");
			try {
				bannedFile.createNewFile();
			}
			catch (IOException e) {
				log.info("[GuestPrev] [WARNING!] Banned File could not be created!");
			}
		}
		
		//Check user file
		File usersFile = new File(dataFolder.getAbsolutePath() + File.separator + usersFileName);		
		// users.log starts empty; GetUserContente and WriteUserContente load and store it in
		// properties format.
		if (!usersFile.exists()) {
			log.info("[GuestPrev] Creating Users File...");
			try {
				usersFile.createNewFile();
			}
			catch (IOException e) {
				log.info("[GuestPrev] [WARNING!] Users File could not be created!");			
			}
		}		
		
		//Check properties file
		File propertiesFile = new File(dataFolder.getAbsolutePath() + File.separator + propertiesFileName);
		// Defaults are written only when the file does not exist yet; an existing file that lacks
		// a boolean or number key keeps lacking it, and loading then fails at that key.
		if (!propertiesFile.exists()) {
			log.info("[GuestPrev] Creating Properties File...");
			try {
				propertiesFile.createNewFile();
				Properties properties = new Properties();
				properties.setProperty(prevMessageKey, "Sorry, guests are not allowed to perform this action!");
				properties.setProperty(joinMessageKey, "Hi +name, you are currently registred as guest. You can visit freely or be a member by visiting our website.");
				properties.setProperty(chatMessageKey, "Chat is currently disabled for guests.");
				properties.setProperty(kickMessageKey, "Guests are currently not being accepted.");
				properties.setProperty(wallMessageKey, "To continue that way, you must be a member.");
				properties.setProperty(wheatMessageKey, "What are you trying to do?");
				properties.setProperty(ladderMessageKey, "Ladders can't be used from guests.");
				properties.setProperty(maxguestsMessageKey, "All guest slots are currently busy, retry in a few minutes.");
				properties.setProperty(titleNotifyKey, "GuestPrev Notify:");
				properties.setProperty(chatPrefixKey, "[Guest]");				
				properties.setProperty(adminsKey, "Name1,Name2,Name3");
				properties.setProperty(opAsAdminsKey, "false");
				properties.setProperty(workbenchKey, "false");
				// An empty allowed-item value still loads as one empty entry, which never equals
				// the decimal form of an id in isAllowedId.
				properties.setProperty(allowedItemKey, "");
				properties.setProperty(disabledChatKey, "false");
				properties.setProperty(useBuildKey, "true");
				properties.setProperty(interactButtonsKey, "false");
				properties.setProperty(interactLeversKey, "false");
				properties.setProperty(interactPressuresKey, "false");
				properties.setProperty(enterBoatsKey, "false");
				properties.setProperty(enterMinecartsKey, "false");
				properties.setProperty(openDoorsKey, "false");
				properties.setProperty(useLaddersKey, "true");
				properties.setProperty(accessCommandsKey, "false");
				properties.setProperty(rejectGuestsKey, "false");
				properties.setProperty(preventCreepersKey, "true");
				// 30 lies inside the 1..60 range the loader clamps to.
				properties.setProperty(wallsHeightRadiusKey, "30");
				properties.setProperty(wallsForAllKey, "false");
				properties.setProperty(attackSheepsKey, "false");
				properties.setProperty(attackPigsKey, "true");
				properties.setProperty(attackCowsKey, "true");
				properties.setProperty(attackChickensKey, "true");
				properties.setProperty(attackSquidsKey, "true");
				properties.setProperty(attackZombiesKey, "true");
				properties.setProperty(attackSkeletonsKey, "true");
				properties.setProperty(attackSpidersKey, "true");
				properties.setProperty(attackCreepersKey, "true");
				properties.setProperty(attackSlimesKey, "true");
				properties.setProperty(attackGuastsKey, "true");
				properties.setProperty(attackWolfsKey, "true");
				properties.setProperty(trampleWheatKey, "false");
				// 0 is the lower end of the 0..200 clamp applied on load.
				properties.setProperty(maxGuestsKey, "0");
				properties.setProperty(reserveSlotsKey, "true");
				properties.setProperty(advancedPermissionsKey, "false");
				properties.setProperty(logPlayersKey, "true");
				// store writes the comment line, a timestamp line and one key=value line per
				// setting.
				BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(propertiesFile.getAbsolutePath()));
				properties.store(stream, "GuestPrev - Main config file");
				stream.close();
			}
			catch (IOException e) {
				log.info("[GuestPrev] [WARNING!] Properties File could not be created!");
			}
		}
		
		// Settings load before permissions are hooked; a failed load is only logged inside
		// loadGuestPrevSettings, and enabling continues with the reset values plus whatever was
		// read before the failure.
		loadGuestPrevSettings();	
		
		setupPermissions();

		PluginDescriptionFile pdfFile = this.getDescription();
		log.info("[GuestPrev] version " + pdfFile.getVersion() + " by PlugWright is enabled!");
		
		// Recorded for getMyVersion; it stays null until enabling reaches this point.
		version = pdfFile.getVersion();
	}

	
	/**
	 * Rereads both list files and then the properties into the fields, returning true on success
	 * and false after logging a warning on any exception. An exception stops the load where it
	 * happens, leaving earlier fields with new values and later ones as they were. A boolean key
	 * missing from the file makes getProperty return null, so equalsIgnoreCase throws and the load
	 * fails; a non-numeric number value fails the same way in Integer.valueOf.
	 */
	public boolean loadGuestPrevSettings() {
		
		try {
				// Every line is kept as a name, blank lines included, and duplicates in the file
				// stay duplicates in the list.
				authorized.clear();
				BufferedReader reader = new BufferedReader(new FileReader(dataFolder.getAbsolutePath() + File.separator + authorizedFileName));
				String line = reader.readLine();
				while (line != null) {
					authorized.add(line);
					line = reader.readLine();
				}
				reader.close();
				banned.clear();
				reader = new BufferedReader(new FileReader(dataFolder.getAbsolutePath() + File.separator + bannedFileName));
				line = reader.readLine();
				while (line != null) {
					banned.add(line);
					line = reader.readLine();
				}
				reader.close();
			Properties properties = new Properties();
			BufferedInputStream stream = new BufferedInputStream(new FileInputStream(dataFolder.getAbsolutePath() + File.separator + propertiesFileName));
			properties.load(stream);
			stream.close();

			// A missing message key falls back to the empty string, which the Send*Notify methods
			// treat as nothing to send.
			prevMessage = properties.getProperty(prevMessageKey);		
			if (prevMessage == null) {
				prevMessage = "";
			}
			joinMessage = properties.getProperty(joinMessageKey);		
			if (joinMessage == null) {
				joinMessage = "";
			}
			chatMessage = properties.getProperty(chatMessageKey);		
			if (chatMessage == null) {
				chatMessage = "";
			}
			kickMessage = properties.getProperty(kickMessageKey);		
			if (kickMessage == null) {
				kickMessage = "";
			}
			wallMessage = properties.getProperty(wallMessageKey);		
			if (wallMessage == null) {
				wallMessage = "";
			}
			wheatMessage = properties.getProperty(wheatMessageKey);		
			if (wheatMessage == null) {
				wheatMessage = "";
			}
			ladderMessage = properties.getProperty(ladderMessageKey);		
			if (ladderMessage == null) {
				ladderMessage = "";
			}
			maxguestsMessage = properties.getProperty(maxguestsMessageKey);		
			if (maxguestsMessage == null) {
				maxguestsMessage = "";
			}
			titleNotify = properties.getProperty(titleNotifyKey);		
			if (titleNotify == null) {
				titleNotify = "";
			}			
			chatPrefix = properties.getProperty(chatPrefixKey);		
			if (chatPrefix == null) {
				chatPrefix = "";
			}	
			// Split on commas without trimming: 'Ann,Bob' gives two names, but 'Ann, Bob' gives
			// 'Ann' and ' Bob', and the leading space keeps the second from matching in isAdmin.
			admins.clear();
			String adminsString = properties.getProperty(adminsKey);
			if (adminsString != null) {
				String[] adminsArray = adminsString.split(",");
				if (adminsArray != null) {
					admins.addAll(Arrays.asList(adminsArray));
				}
			}		
			// Each flag is true only for the text true in any letter case; any other present
			// value, such as yes or 1, gives false.
			if (properties.getProperty(opAsAdminsKey).equalsIgnoreCase("true")) {
				opAsAdmins = true;
			} else {
				opAsAdmins = false;
			}		
			if (properties.getProperty(workbenchKey).equalsIgnoreCase("true")) {
				workbench = true;
			} else {
				workbench = false;
			}	
			// Ids stay as strings; isAllowedId compares them with the decimal form of an id, so
			// '35' matches 35 but ' 35' or '035' does not.
			allowedItems.clear();
			String allowedItemString = properties.getProperty(allowedItemKey);
			if (allowedItemString != null) {
				String[] allowedItemArray = allowedItemString.split(",");
				if (allowedItemArray != null) {
					allowedItems.addAll(Arrays.asList(allowedItemArray));
				}
			}				
			if (properties.getProperty(disabledChatKey).equalsIgnoreCase("true")) {
				disabledChat = true;
			} else {
				disabledChat = false;
			}	
			if (properties.getProperty(useBuildKey).equalsIgnoreCase("true")) {
				useBuild = true;
			} else {
				useBuild = false;
			}	
			if (properties.getProperty(interactButtonsKey).equalsIgnoreCase("true")) {
				interactButtons = true;
			} else {
				interactButtons = false;
			}
			if (properties.getProperty(interactLeversKey).equalsIgnoreCase("true")) {
				interactLevers = true;
			} else {
				interactLevers = false;
			}				
			if (properties.getProperty(interactPressuresKey).equalsIgnoreCase("true")) {
				interactPressures = true;
			} else {
				interactPressures = false;
			}	
			if (properties.getProperty(enterBoatsKey).equalsIgnoreCase("true")) {
				enterBoats = true;
			} else {
				enterBoats = false;
			}	
			if (properties.getProperty(enterMinecartsKey).equalsIgnoreCase("true")) {
				enterMinecarts = true;
			} else {
				enterMinecarts = false;
			}	
			if (properties.getProperty(openDoorsKey).equalsIgnoreCase("true")) {
				openDoors = true;
			} else {
				openDoors = false;
			}	
			if (properties.getProperty(useLaddersKey).equalsIgnoreCase("true")) {
				useLadders = true;
			} else {
				useLadders = false;
			}
			if (properties.getProperty(rejectGuestsKey).equalsIgnoreCase("true")) {
				guestsRefused = true;
			} else {
				guestsRefused = false;
			}		
			if (properties.getProperty(preventCreepersKey).equalsIgnoreCase("true")) {
				preventCreepers = true;
			} else {
				preventCreepers = false;
			}		
			if (properties.getProperty(wallsForAllKey).equalsIgnoreCase("true")) {
				wallsForAll = true;
			} else {
				wallsForAll = false;
			}		
			if (properties.getProperty(trampleWheatKey).equalsIgnoreCase("true")) {
				trampleWheat = true;
			} else {
				trampleWheat = false;
			}	
			if (properties.getProperty(reserveSlotsKey).equalsIgnoreCase("true")) {
				reserveSlots = true;
			} else {
				reserveSlots = false;
			}	
			if (properties.getProperty(accessCommandsKey).equalsIgnoreCase("true")) {
				accessCommands = true;
			} else {
				accessCommands = false;
			}
			if (properties.getProperty(advancedPermissionsKey).equalsIgnoreCase("true")) {
				advancedPermissions = true;
			} else {
				advancedPermissions = false;
			}		
			if (properties.getProperty(logPlayersKey).equalsIgnoreCase("true")) {
				logPlayers = true;
			} else {
				logPlayers = false;
			}
			if (properties.getProperty(attackSheepsKey).equalsIgnoreCase("true")) {
				attackSheeps = true;
			} else {
				attackSheeps = false;
			}	
			if (properties.getProperty(attackPigsKey).equalsIgnoreCase("true")) {
				attackPigs = true;
			} else {
				attackPigs = false;
			}	
			if (properties.getProperty(attackCowsKey).equalsIgnoreCase("true")) {
				attackCows = true;
			} else {
				attackCows = false;
			}
			if (properties.getProperty(attackChickensKey).equalsIgnoreCase("true")) {
				attackChickens = true;
			} else {
				attackChickens = false;
			}	
			if (properties.getProperty(attackSquidsKey).equalsIgnoreCase("true")) {
				attackSquids = true;
			} else {
				attackSquids = false;
			}	
			if (properties.getProperty(attackZombiesKey).equalsIgnoreCase("true")) {
				attackZombies = true;
			} else {
				attackZombies = false;
			}	
			if (properties.getProperty(attackSkeletonsKey).equalsIgnoreCase("true")) {
				attackSkeletons = true;
			} else {
				attackSkeletons = false;
			}
			if (properties.getProperty(attackSpidersKey).equalsIgnoreCase("true")) {
				attackSpiders = true;
			} else {
				attackSpiders = false;
			}		
			if (properties.getProperty(attackCreepersKey).equalsIgnoreCase("true")) {
				attackCreepers = true;
			} else {
				attackCreepers = false;
			}
			if (properties.getProperty(attackSlimesKey).equalsIgnoreCase("true")) {
				attackSlimes = true;
			} else {
				attackSlimes = false;
			}
			if (properties.getProperty(attackGuastsKey).equalsIgnoreCase("true")) {
				attackGuasts = true;
			} else {
				attackGuasts = false;
			}
			if (properties.getProperty(attackWolfsKey).equalsIgnoreCase("true")) {
				attackWolfs = true;
			} else {
				attackWolfs = false;
			}
			// Clamped to 1..60: a stored 0 becomes 1 and 75 becomes 60.
			wallsHeightRadius = Integer.valueOf(properties.getProperty(wallsHeightRadiusKey));	
				if(wallsHeightRadius < 1) {
					wallsHeightRadius = 1;
					}
				if(wallsHeightRadius > 60) {
					wallsHeightRadius = 60;
					}	
			// Clamped to 0..200: a stored -5 becomes 0 and 250 becomes 200.
			maxGuests = Integer.valueOf(properties.getProperty(maxGuestsKey));	
				if(maxGuests < 0) {
					maxGuests = 0;
					}
				if(maxGuests > 200) {
					maxGuests = 200;
					}										
			return true;

		} catch (Exception e) {
			log.info("[GuestPrev] [WARNING!] Settings could not be loaded!");
			return false;
		}
	}

	
	/**
	 * Overwrites the authorized file with the in-memory list, one name per line, so after a
	 * successful call the file mirrors the list; on any exception it prints it and returns false.
	 */
	public boolean saveAuthorized() {
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(dataFolder.getAbsolutePath() + File.separator + authorizedFileName));
			for (String string : (ArrayList<String>) authorized) {
				writer.write(string);
				writer.newLine();
			}
			writer.close();
			return true;
		}
		catch (Exception e) {
			System.out.println(e);
			return false;
		}
	}

	
	/**
	 * Same as saveAuthorized, for the banned list and its file.
	 */
	public boolean saveBanned() {
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(dataFolder.getAbsolutePath() + File.separator + bannedFileName));
			for (String string : (ArrayList<String>) banned) {
				writer.write(string);
				writer.newLine();
			}
			writer.close();
			return true;
		}
		catch (Exception e) {
			System.out.println(e);
			return false;
		}
	}

	
	/**
	 * A player is an admin if the name is in the admins setting in any letter case, or if
	 * opasadmins is on and the player is op, or if a permission plugin grants guestprev.is.admin;
	 * the checks run in that order and stop at the first match.
	 */
	public boolean isAdmin(Player player) {
		for (Object object : admins) {
			if (((String)object).compareToIgnoreCase(player.getName()) == 0) {
				return true;
			}
		}
		if (opAsAdmins && player.isOp())
			return true;
		if (HasPermissions(player, "guestprev.is.admin"))
			return true;
		return false;
	}

	
	/**
	 * Example: with alloweditem set to '50,65', typeId 65 becomes '65' and matches the second
	 * entry, while typeId 6 matches none and gives false.
	 */
	public boolean isAllowedId(int typeId) {
		for (Object object : allowedItems) {
			if (((String)object).compareToIgnoreCase(Integer.toString(typeId)) == 0) {
				return true;
			}
		}
		return false;
	}

	
	/**
	 * True when either hooked plugin grants the node; the Permissions handler is asked first, and
	 * with neither plugin present every node is refused.
	 */
	public boolean HasPermissions(Player player, String perm) {
		if (Permissions != null && Permissions.has(player,perm))
			return true;
		if (GrpManager != null &&  (GrpManager.getWorldsHolder().getWorldPermissions(player).has(player, perm)))
			return true;		
		return false;
	}
	
	
	public boolean AdvancedPermissions() {
		return advancedPermissions;
	}	

	
	/**
	 * i counts how many of the two permission plugins are missing, so the result is false only at
	 * a count of 2 and true when at least one is hooked.
	 */
	public boolean PermissionsRunning() {
		int i = 0;
		if (Permissions != null) {
		} else {
			i = i+1;
		}
		if (GrpManager != null) {
		} else {
			i = i+1;
		}
		if (i==2) {
			return false;
			}
		return true;
	}
	
	
	/**
	 * The group's build right counts only while the usebuild setting is on; the group is looked up
	 * for the player's current world in whichever plugins are hooked, and either one saying the
	 * group can build gives true.
	 */
	public boolean isBuildTrue(Player player) {
		if (useBuild) {
			if (Permissions != null) {
				String theWorld = player.getWorld().getName();
				String theGroup = Permissions.getGroup(theWorld, player.getName());
				if (Permissions.canGroupBuild(theWorld,theGroup)) {
					return true;
				}
			}
			if (GrpManager != null) {
				String theGroup = GrpManager.getWorldsHolder().getWorldPermissions(player).getGroup(player.getName());
				if (GrpManager.getWorldsHolder().getWorldPermissions(player).canGroupBuild(theGroup)) {
					return true;
				}

			}
		}
		return false;
	}

	
	/**
	 * The main guest test: a player counts as authorized if listed in the authorized file, granted
	 * guestprev.is.authorized, or in a group that can build while usebuild is on; the guest
	 * methods below treat everyone else who is not an admin as a guest.
	 */
	public boolean isAuthorized(Player player) {
		for (Object object : authorized) {
			if (((String)object).compareToIgnoreCase(player.getName()) == 0) {
				return true;
			}
		}
		if (HasPermissions(player, "guestprev.is.authorized"))
			return true;
		if (isBuildTrue(player))
			return true;
		return false;
	}

	
	/**
	 * Checks only the in-memory list by name, without the permission or build checks of
	 * isAuthorized, so it works for names of players who are not online.
	 */
	public boolean isInAuthorized(String player) {
		for (Object object : authorized) {
			if (((String)object).compareToIgnoreCase(player) == 0) {
				return true;
			}
		}
		return false;
	}

	
	public boolean isInBanned(String player) {
		for (Object object : banned) {
			if (((String)object).compareToIgnoreCase(player) == 0) {
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Returns false for a name already present in any letter case; otherwise adds it and returns
	 * whether the file save succeeded. The name stays in memory even when the save fails.
	 */
	public boolean addPlayerToAuthorized(String player) {
		if (!isInAuthorized(player)) {
			authorized.add(player);
			return saveAuthorized();
		}
		return false;
	}

	
	public boolean addPlayerToBanned(String player) {
		if (!isInBanned(player)) {
			banned.add(player);
			return saveBanned();
		}
		return false;
	}

	
	/**
	 * Removes only the first case-insensitive match and then rewrites the file; returns false if
	 * the name is absent or the save fails, and a later duplicate loaded from the file stays.
	 */
	public boolean removePlayerFromAuthorized(String player) {
		for (int a = 0; a < authorized.size(); a++) {
			if (player.compareToIgnoreCase((String)authorized.get(a)) == 0) {
				authorized.remove(a);
				return saveAuthorized();
			}
		}
		return false;
	}

	
	/**
	 * Same rule as removePlayerFromAuthorized, for the banned list.
	 */
	public boolean removePlayerFromBanned(String player) {
		for (int a = 0; a < banned.size(); a++) {
			if (player.compareToIgnoreCase((String)banned.get(a)) == 0) {
				banned.remove(a);
				return saveBanned();
			}
		}
		return false;
	}	
	
	
	/**
	 * The config flags first allow a block type for everyone, pairing ids 77, 69, 70 and 72, and
	 * 324 and 64 with the buttons, levers, pressures and doors flags; failing that, the matching
	 * permission node is checked for this player. Any other id returns false. Example: id 72 with
	 * interactpressures off still passes if guestprev.interact.pressures is granted.
	 */
	public boolean CheckBlockInteract(Player player, Block block) {
		if (interactButtons && block.getTypeId() == 77) {
			return true;
		}
		if (interactLevers && block.getTypeId() == 69) {
			return true;
		}
		if (interactPressures && block.getTypeId() == 70) {
			return true;
		}
		if (interactPressures && block.getTypeId() == 72) {
			return true;
		}
		if (openDoors && block.getTypeId() == 324) {
			return true;
		}
		if (openDoors && block.getTypeId() == 64) {
			return true;
		}
		// Each braceless if guards only the permission check right below it, so a block id only
		// triggers the lookup for its own node.
		if (block.getTypeId() == 77) 
			if (HasPermissions(player, "guestprev.interact.buttons")) {
				return true;
			}
		if (block.getTypeId() == 69) 
			if (HasPermissions(player, "guestprev.interact.levers")) {		
				return true;
			}
		if (block.getTypeId() == 70) 
			if (HasPermissions(player, "guestprev.interact.pressures")) {		
				return true;
			}
		if (block.getTypeId() == 72) 
			if (HasPermissions(player, "guestprev.interact.pressures")) {	
				return true;
			}
		if (block.getTypeId() == 324) 
			if (HasPermissions(player, "guestprev.open.doors")) {	
				return true;
			}
		if (block.getTypeId() == 64) 
			if (HasPermissions(player, "guestprev.open.doors")) {	
				return true;
			}			
		return false;
	}

	
	/**
	 * Vehicles are told apart by the simple name of their runtime class, CraftBoat or
	 * CraftMinecart, and any other class returns false. The config flags allow for everyone; the
	 * guestprev.enter nodes are consulted only while the Permissions handler is hooked, so with
	 * GroupManager alone only the flags decide.
	 */
	public boolean CheckVehicleInteract(Player player, VehicleEnterEvent event) {
		if (enterBoats && event.getVehicle().getClass().getSimpleName().equals("CraftBoat")) {
			return true;
		}
		if (enterMinecarts && event.getVehicle().getClass().getSimpleName().equals("CraftMinecart")) {
			return true;
		}
		if (Permissions != null) {
			if (event.getVehicle().getClass().getSimpleName().equals("CraftBoat")) 
			if (HasPermissions(player, "guestprev.enter.boats")) {
				return true;
			}
			if (event.getVehicle().getClass().getSimpleName().equals("CraftMinecart")) 
			if (HasPermissions(player, "guestprev.enter.minecarts")) {
				return true;
			}		
		}        
		return false;
	}	
	
	
	/**
	 * Kicks every online player who is neither authorized nor admin, with +name in the message
	 * replaced by that player's name.
	 */
	public void KickGuests(String kickMessage) {
		for (Player player : getServer().getOnlinePlayers()) {
			if (!isAuthorized(player) && !isAdmin(player)) {
				player.kickPlayer(kickMessage.replace("+name", player.getName()));
			}
		}
	}

	
	/**
	 * Sends the title line and then the message to every online guest; unlike KickGuests, +name is
	 * left as written here.
	 */
	public void MessageGuests(String kickMessage) {
		for (Player player : getServer().getOnlinePlayers()) {
			if (!isAuthorized(player) && !isAdmin(player)) {
				SubClassTitleNotify(player);
				player.sendMessage("Â§f" + kickMessage);
			}
		}
	}	
	
	
	/**
	 * Same as loadGuestPrevSettings, so the authorized and banned lists are reread from their
	 * files too and any in-memory change that failed to save is replaced.
	 */
	public boolean reloadSettings() {
		return loadGuestPrevSettings();
	}

	
	public String getPrevMessage() {
		return prevMessage;
	}
	
	
	public String getJoinMessage() {
		return joinMessage;
	}
	
	
	public String getChatMessage() {
		return chatMessage;
	}	

	
	public String getChatPrefix() {
		return chatPrefix;
	}		
	
	
	public String getKickMessage() {
		return kickMessage;
	}

	
	public String getWallMessage() {
		return wallMessage;
	}
	
	
	public String getWheatMessage() {
		return wheatMessage;
	}

	
	public String getLadderMessage() {
		return ladderMessage;
	}
	
	
	public String getMaxguestsMessage() {
		return maxguestsMessage;
	}	
	
	
	/**
	 * An empty title-notify setting yields the empty string, which SubClassTitleNotify takes as no
	 * title; otherwise a fixed prefix string is put before the configured text.
	 */
	public String getTitleNotify() {
		String theTitle;
		if (titleNotify.length() > 0) {
			theTitle = "Â§3" + titleNotify;
		} else {
			theTitle = "";
		}
		return theTitle;
	}	
	
	
	/**
	 * +name in the title is replaced with the player's name before sending, and nothing is sent
	 * for an empty title.
	 */
	public void SubClassTitleNotify(Player player) {
		String theTitle = getTitleNotify();
		if (theTitle.length() > 0) {		
			player.sendMessage(theTitle.replace("+name", player.getName()));
		}
	}	
	
	
	public String getMyVersion() {
		return version;
	}	
	
	
	public boolean CanWorkbench() {
		return workbench;
	}
	
	
	public boolean CanLadders() {
		return useLadders;
	}	
	
	
	public boolean DisabledChat() {
		return disabledChat;
	}	
	
	
	/**
	 * Changes only the in-memory flag; the properties file keeps its value, so the next load or
	 * reload restores it.
	 */
	public void SetDisabledChat(boolean theSet) {
		disabledChat = theSet;
	}	

	
	public boolean IsGuestsRefused() {
		return guestsRefused;
	}	
	
	
	/**
	 * Like SetDisabledChat, not written to the file and undone by the next load.
	 */
	public void SetGuestsRefused(boolean theSet) {
		guestsRefused = theSet;
	}
	
	
	public boolean IsCreepersPrevented() {
		return preventCreepers;
	}	
	
	
	public boolean IsAllowedDoors() {
		return openDoors;
	}	
	
	
	public boolean CanAttackSheeps() {
		return attackSheeps;
	}	
	
	
	public boolean CanAttackPigs() {
		return attackPigs;
	}
	
	
	public boolean CanAttackCows() {
		return attackCows;
	}
	

	public boolean CanAttackChickens() {
		return attackChickens;
	}
	
	
	public boolean CanAttackSquids() {
		return attackSquids;
	}	
	
	
	public boolean CanAttackZombies() {
		return attackZombies;
	}	
	
	
	public boolean CanAttackSkeletons() {
		return attackSkeletons;
	}	
	
	
	public boolean CanAttackSpiders() {
		return attackSpiders;
	}	
	
	
	public boolean CanAttackCreepers() {
		return attackCreepers;
	}
	
	
	public boolean CanAttackSlimes() {
		return attackSlimes;
	}
	
	
	public boolean CanAttackGuasts() {
		return attackGuasts;
	}
	

	public boolean CanAttackWolfs() {
		return attackWolfs;
	}
	
	
	public boolean IsLogPlayers() {
		return logPlayers;
	}
	
	
	public boolean CanTrampleWheat() {
		return trampleWheat;
	}

	
	public boolean IsSlotsReserved() {
		return reserveSlots;
	}	
	
	
	public boolean CanCommands() {
		return accessCommands;
	}	

	
	public boolean IsWallsForAll() {
		return wallsForAll;
	}	
	
	
	public int GetWallsHeightRadius() {
		return wallsHeightRadius;
	}	
	
	
	public int GetMaxGuests() {
		return maxGuests;
	}
	
	
	/**
	 * Joins names with ', ' and no trailing separator: a list of Ann and Bob gives 'Ann, Bob', and
	 * an empty list gives ''.
	 */
	public String getFormatedAuthorized() {
		String temp = "";
		for (Object object: authorized) {
			if (temp.length() > 0) {
				temp += ", ";
			}
			temp += object;
		}
		return temp;
	}

	
	public String getFormatedBanned() {
		String temp = "";
		for (Object object: banned) {
			if (temp.length() > 0) {
				temp += ", ";
			}

			temp += object;
		}
		return temp;
	}	
	
	
	/**
	 * Decides only by the type id of the item in the player's hand, through the allowed-item list.
	 */
	public boolean AllowItemHandling(Player player) {
		if (isAllowedId(player.getInventory().getItemInHand().getTypeId())) {
			return true;
		} else {
			return false;
		}
	}

	
	/**
	 * A message of length 0 or 1 is not sent at all, title included; for example '.' is suppressed
	 * while 'Hi' is sent with the title before it and +name replaced.
	 */
	public void SendPrevNotify(Player player) {
		if (getPrevMessage().length() > 1) {
			SubClassTitleNotify(player);
			player.sendMessage("Â§f" + getPrevMessage().replace("+name", player.getName()));
		}
	}
	
	
	/**
	 * Same length rule and title order as SendPrevNotify; the other Send*Notify methods below
	 * follow it too.
	 */
	public void SendJoinNotify(Player player) {
		if (getJoinMessage().length() > 1) {
			SubClassTitleNotify(player);
			player.sendMessage("Â§f" + getJoinMessage().replace("+name", player.getName()));
		}
	}	
	
	
	public void SendChatNotify(Player player) {
		if (getChatMessage().length() > 1) {
			SubClassTitleNotify(player);
			player.sendMessage("Â§f" + getChatMessage().replace("+name", player.getName()));
		}
	}
	
	
	public void SendWallNotify(Player player) {
		if (getWallMessage().length() > 1) {
			SubClassTitleNotify(player);
			player.sendMessage("Â§f" + getWallMessage().replace("+name", player.getName()));
		}
	}	
	
	
	public void SendWheatNotify(Player player) {
		if (getWheatMessage().length() > 1) {
			SubClassTitleNotify(player);
			player.sendMessage("Â§f" + getWheatMessage().replace("+name", player.getName()));
		}
	}	
	
	
	public void SendLadderNotify(Player player) {
		if (getLadderMessage().length() > 1) {
			SubClassTitleNotify(player);
			player.sendMessage("Â§f" + getLadderMessage().replace("+name", player.getName()));
		}
	}	

	
	/**
	 * Permissions is looked up only while its handler is still null, so a later call keeps the
	 * first handler; when found it is enabled before its handler is read. GroupManager is looked
	 * up on each call and enabled only if not yet enabled. The casts expect the plugins registered
	 * under these names to be of these classes.
	 */
	public void setupPermissions() {
		Plugin permissionsTest = this.getServer().getPluginManager().getPlugin("Permissions");
		
		if (Permissions == null) {
			if (permissionsTest != null) {
				this.getServer().getPluginManager().enablePlugin(permissionsTest);
				Permissions = ((Permissions)permissionsTest).getHandler();
	        } 
		}
		
		Plugin GroupManagerTemp = this.getServer().getPluginManager().getPlugin("GroupManager");
		if (GroupManagerTemp != null) {
			if (!this.getServer().getPluginManager().isPluginEnabled(GroupManagerTemp))
				this.getServer().getPluginManager().enablePlugin(GroupManagerTemp);
			GrpManager = (GroupManager)GroupManagerTemp;
		}
	}		
	
	
	/**
	 * The infinite, muted and frozen lists share this pattern: case-insensitive lookup, add
	 * refusing duplicates, removal of the first match, all in memory and never saved.
	 */
	public boolean isInfinite(String player) {
		for (Object object : infinite) {
			if (((String)object).compareToIgnoreCase(player) == 0) {
				return true;
			}
		}
		return false;
	}	
	
	
	/**
	 * Returns false when the name is already present, so callers can tell a new entry from a
	 * repeat.
	 */
	public boolean addPlayerInfinite(String player) {
		if (!isInfinite(player)) {
			infinite.add(player);
			return true;
		}
		return false;
	}

	
	public boolean removePlayerInfinite(String player) {
		for (int a = 0; a < infinite.size(); a++) {
			if (player.compareToIgnoreCase((String)infinite.get(a)) == 0) {
				infinite.remove(a);
				return true;
			}
		}
		return false;
	}	

	
	public boolean isMuted(String player) {
		for (Object object : muted) {
			if (((String)object).compareToIgnoreCase(player) == 0) {
				return true;
			}
		}
		return false;
	}	
	
	
	public boolean addMuted(String player) {
		if (!isMuted(player)) {
			muted.add(player);
			return true;
		}
		return false;
	}

	
	public boolean removeMuted(String player) {
		for (int a = 0; a < muted.size(); a++) {
			if (player.compareToIgnoreCase((String)muted.get(a)) == 0) {
				muted.remove(a);
				return true;
			}
		}
		return false;
	}	

	
	/**
	 * Joined the same way as getFormatedAuthorized: ', ' between names, nothing after the last.
	 */
	public String getFormatedMuted() {
		String temp = "";
		for (Object object: muted) {
			if (temp.length() > 0) {
				temp += ", ";
			}
			temp += object;
		}
		return temp;
	}	
	
	
	public boolean isFrozed(String player) {
		for (Object object : frozen) {
			if (((String)object).compareToIgnoreCase(player) == 0) {
				return true;
			}
		}
		return false;
	}	
	
	
	public boolean addFrozed(String player) {
		if (!isFrozed(player)) {
			frozen.add(player);
			return true;
		}
		return false;
	}

	
	public boolean removeFrozed(String player) {
		for (int a = 0; a < frozen.size(); a++) {
			if (player.compareToIgnoreCase((String)frozen.get(a)) == 0) {
				frozen.remove(a);
				return true;
			}
		}
		return false;
	}	

	
	public String getFormatedFrozed() {
		String temp = "";
		for (Object object: frozen) {
			if (temp.length() > 0) {
				temp += ", ";
			}
			temp += object;
		}
		return temp;
	}	

	
	/**
	 * Adds only unknown names, so each name appears at most once and later names get higher
	 * positions.
	 */
	public void addPlayerIndex(String player) {
		if (GetPlayerIndex(player) == -1) {
			playerIndex.add(player);
		}
	}	
	
	
	/**
	 * After a removal the next entry shifts into the current slot and is not rechecked, which has
	 * no effect while addPlayerIndex keeps names unique; players after the removed one move down
	 * one position.
	 */
	public void removePlayerIndex(String player) {
		for (int a = 0; a < playerIndex.size(); a++) {
			if (player.compareToIgnoreCase((String)playerIndex.get(a)) == 0) {
				playerIndex.remove(a);
			}
		}
	}	
	
	
	/**
	 * Returns the 0-based position of the name in any letter case, or -1 when absent.
	 */
	public int GetPlayerIndex(String player) {
		for (int a = 0; a < playerIndex.size(); a++) {
			if (player.compareToIgnoreCase((String)playerIndex.get(a)) == 0) {
				return a;
			}
		}		
		return -1;
	}	
	
	
	/**
	 * Each entry is built from fixed formatting strings, the 1-based position a+1 and the name, so
	 * the first indexed player shows as position 1; a separator follows every entry, the last one
	 * too.
	 */
	public String getFormatedOnlineAuthorized() {
		String temp = "";
		for (int a = 0; a < playerIndex.size(); a++) {
			if(isAuthorized(getServer().getPlayer((String)playerIndex.get(a)))) {
				temp += "Â§a(Â§f" + (a+1) + "Â§a)" + playerIndex.get(a) + "Â§f, ";
			}
		}
		return temp;
	}	

	
	/**
	 * Same format for admins; a player can appear both here and in the authorized listing.
	 */
	public String getFormatedOnlineAdmin() {
		String temp = "";
		for (int a = 0; a < playerIndex.size(); a++) {
			if(isAdmin(getServer().getPlayer((String)playerIndex.get(a)))) {
				temp += "Â§a(Â§f" + (a+1) + "Â§a)" + playerIndex.get(a) + "Â§f, ";
			}
		}
		return temp;
	}	
	
	
	/**
	 * Guests here are those neither authorized nor admin, the same rule KickGuests and
	 * MessageGuests use.
	 */
	public String getFormatedOnlineGuest() {
		String temp = "";
		for (int a = 0; a < playerIndex.size(); a++) {
			if(!isAuthorized(getServer().getPlayer((String)playerIndex.get(a)))) {
				if(!isAdmin(getServer().getPlayer((String)playerIndex.get(a)))) {
					temp += "Â§a(Â§f" + (a+1) + "Â§a)" + playerIndex.get(a) + "Â§f, ";            
				}
			}
		}
		return temp;
	}

	
	/**
	 * Resolves typed text to a name. Empty gives '!NotFound'. Three or more characters count as a
	 * name: an indexed match returns its stored spelling, otherwise the input comes back
	 * unchanged. One or two characters count as a position: '2' returns the second indexed name,
	 * while '0' or a number past the end gives '!NotFound'. A non-digit first character gives
	 * '!NotFound', and a non-digit second character makes parseInt throw.
	 */
	public String GetIndexPlayerName(String player) {
		if (player.length() == 0)
			return "!NotFound";
		if (player.length() > 2) {
			for (int a = 0; a < playerIndex.size(); a++) {
				String indexed = (String)playerIndex.get(a);
				if (indexed.equalsIgnoreCase(player)) {
					return indexed;
				}
			}
			return player;
		} else {
			char first = player.charAt(0);
			boolean isDigit = (first >= '0' && first <= '9');
			if (!isDigit) 
				return "!NotFound";
			int position = Integer.parseInt(player);
			if (position <= 0) 
				return "!NotFound";
			// position-1 turns the 1-based number the user sees into the 0-based list index.
			if (position-1 < playerIndex.size() && position > 0) 
				return (String)playerIndex.get(position-1);
		}
		return "!NotFound";
	}	
	
	
	/**
	 * Counts indexed players who are not authorized; admin status is not checked here, so an admin
	 * who is not authorized is counted as well.
	 */
	public int GetCurrentGuests() {
		int guestsOnline = 0;
		for (int a = 0; a < playerIndex.size(); a++) {
			if(!isAuthorized(getServer().getPlayer((String)playerIndex.get(a)))) {
				guestsOnline = guestsOnline+1;
			}
		}
		return guestsOnline;
	}	

	
	/**
	 * The loop runs once per entry, so the result always equals playerIndex.size().
	 */
	public int GetPlayersConnected() {
		int playersOnline = 0;
		for (int a = 0; a < playerIndex.size(); a++) {
			playersOnline = playersOnline+1;
		}
		return playersOnline;
	}	

	
	/**
	 * Scans the whole index and keeps the last guest seen, so it returns the guest with the
	 * highest position, which is the most recently added guest, or '!NotFound' when there is none.
	 */
	public String GetLatestGuestName() {
		int a;
		int lastIndex = -1;
		for (a = 0; a < playerIndex.size(); a++) {
			if(!isAuthorized(getServer().getPlayer((String)playerIndex.get(a)))) {
				if(!isAdmin(getServer().getPlayer((String)playerIndex.get(a)))) {
					lastIndex = a;
				}
			}
		}
		if (lastIndex == -1) {
			return "!NotFound";
		} else {
			return (String)playerIndex.get(lastIndex);
		}
	}	
	
	
	/**
	 * Removes every pair whose id matches; a-- rechecks the slot the next pair shifts into, so
	 * adjacent matches are all removed, and both lists shrink together to keep positions aligned.
	 */
	public void removeRemoteCreep(int creeper) {
		for (int a = 0; a < remoteCreepIds.size(); a++) {
			if (Integer.toString(creeper).compareToIgnoreCase((String)remoteCreepIds.get(a)) == 0) {
				remoteCreepIds.remove(a);
				remoteCreepTargets.remove(a);
				a--;
			}
		}
	}	
	
	
	/**
	 * Appends a pair without checking for an existing id, so one id can hold several targets and
	 * GetCreepTarget then returns the earliest.
	 */
	public void RemoteCreep(int creep, Player player) {
		remoteCreepIds.add(Integer.toString(creep));
		remoteCreepTargets.add(player);
	}	
	
	
	/**
	 * Returns the player of the first pair with this id, or null when the id is not recorded.
	 */
	public Player GetCreepTarget(int creeper) {
		for (int a = 0; a < remoteCreepIds.size(); a++) {
			if (Integer.toString(creeper).compareToIgnoreCase((String)remoteCreepIds.get(a)) == 0) {
				return (Player)remoteCreepTargets.get(a);
			}
		}
		return null;
	}
	
	
	public void SendConsoleINFO(String message) {
		log.info(message);
	}
	
	
	//Converts todays date to coherent string.
    public String now() {
        Calendar cal = Calendar.getInstance();
        // Formats the current local time with DATE_FORMAT_NOW: four-digit year, two-digit month
        // and day, then 24-hour hours, minutes and seconds.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
        return sdf.format(cal.getTime());
    }

    public static final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";

    
    /**
     * Reads users.log fresh on every call and returns the text stored under this exact key,
     * case-sensitive unlike the name lists, or '' when the key is absent or the file cannot be
     * read.
     */
    public String GetUserContente(String user) {
    	Properties properties = new Properties();
    	try {
    		FileInputStream stream = new FileInputStream(dataFolder.getAbsolutePath() + File.separator + usersFileName);
    		properties.load(stream);
    		stream.close();
    		String temp = properties.getProperty(user);
    		if (temp != null) {
    			return temp;
    		}
    		return "";
    	}
    	catch (IOException e) {
    		return "";
    	}
    }	
    
    
    /**
     * Read-modify-write of the whole users.log: loads every entry, sets this one and writes all
     * back, so each call costs a full read and write. An IOException on either side is swallowed;
     * if reading fails the file is left as it was, and the caller gets no sign either way.
     */
    public void WriteUserContente(String user, String content) {
    	Properties properties = new Properties();
    	try {
    		FileInputStream stream = new FileInputStream(dataFolder.getAbsolutePath() + File.separator + usersFileName);
    		properties.load(stream);
    		stream.close();
    		properties.setProperty(user, content);
    		FileOutputStream out = new FileOutputStream(dataFolder.getAbsolutePath() + File.separator + usersFileName);
    		// A null comment still leaves the timestamp line that store always writes.
    		properties.store(out, null);
    		out.close();
    	}
    	catch (IOException e) {
    	}
    }	    
    
	//End Methods
    
}
