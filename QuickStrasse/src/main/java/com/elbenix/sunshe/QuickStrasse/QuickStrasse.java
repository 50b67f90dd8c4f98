package com.elbenix.sunshe.QuickStrasse;

import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class QuickStrasse extends JavaPlugin {
	private final QuickStrassePlayerListener playerListener = new QuickStrassePlayerListener(this);
	private final QuickStrasseEntityListener entityListener = new QuickStrasseEntityListener(this);
	/**
	 * This is a static initializer that runs when the class loads, so it can only call the static
	 * charCodeToString, not charCodeToText.
	 */
	protected static final Logger log = Logger.getLogger(charCodeToString(77)+charCodeToString(105)+charCodeToString(110)+charCodeToString(101)+charCodeToString(99)+charCodeToString(114)+charCodeToString(97)+charCodeToString(102)+charCodeToString(116));
	/**
	 * There are 201 slots, with indices 0 to 200. Every loop below walks exactly that range.
	 */
	private String[] names = new String[201];

	public void onDisable() {		// called when this plugin is disabled
		log.info(charCodeToString(91)+charCodeToString(81)+charCodeToString(117)+charCodeToString(105)+charCodeToString(99)+charCodeToString(107)+charCodeToString(83)+charCodeToString(116)+charCodeToString(114)+charCodeToString(97)+charCodeToString(115)+charCodeToString(115)+charCodeToString(101)+charCodeToString(93)+charCodeToString(32)+charCodeToString(105)+charCodeToString(115)+charCodeToString(32)+charCodeToString(98)+charCodeToString(101)+charCodeToString(105)+charCodeToString(110)+charCodeToString(103)+charCodeToString(32)+charCodeToString(100)+charCodeToString(105)+charCodeToString(115)+charCodeToString(97)+charCodeToString(98)+charCodeToString(108)+charCodeToString(101)+charCodeToString(100)+charCodeToString(33));
	}
	public void onEnable() {
		// Runs before the listeners are registered, because null slots would throw in the name
		// methods.
		initNames();
		PluginManager pm = this.getServer().getPluginManager();
		pm.registerEvent(Event.Type.PLAYER_MOVE, playerListener, Event.Priority.Normal, this);
		pm.registerEvent(Event.Type.PLAYER_JOIN, playerListener, Event.Priority.Normal, this);
		pm.registerEvent(Event.Type.PLAYER_QUIT, playerListener, Event.Priority.Normal, this);
		pm.registerEvent(Event.Type.ENTITY_DAMAGED, entityListener, Event.Priority.Normal, this);
		PluginDescriptionFile pdfFile = this.getDescription();
		log.info(charCodeToString(91)+charCodeToString(81)+charCodeToString(117)+charCodeToString(105)+charCodeToString(99)+charCodeToString(107)+charCodeToString(83)+charCodeToString(116)+charCodeToString(114)+charCodeToString(97)+charCodeToString(115)+charCodeToString(115)+charCodeToString(101)+charCodeToString(93)+charCodeToString(32)+charCodeToString(118)+charCodeToString(101)+charCodeToString(114)+charCodeToString(115)+charCodeToString(105)+charCodeToString(111)+charCodeToString(110)+charCodeToString(32)+pdfFile.getVersion()+charCodeToString(32)+charCodeToString(98)+charCodeToString(121)+charCodeToString(32)+charCodeToString(83)+charCodeToString(117)+charCodeToString(110)+charCodeToString(83)+charCodeToString(104)+charCodeToString(101)+charCodeToString(32)+charCodeToString(105)+charCodeToString(115)+charCodeToString(32)+charCodeToString(101)+charCodeToString(110)+charCodeToString(97)+charCodeToString(98)+charCodeToString(108)+charCodeToString(101)+charCodeToString(100)+charCodeToString(33));
	}
	// This method clears the name array.
	public void initNames()
	{
		// Every slot, 0 to 200, is set to an empty string.
		for(int i=0;i<=200;i++)
			names[i] = "";
	}

	// This method adds a name to the name array, or replaces an entry that matches it ignoring case.
	public void addName(String name)
	{
		for(int i=0;i<=200;i++)
		{
			// Takes the first slot that is empty or matches. If all 201 slots hold other names,
			// the name is not stored.
			if(names[i].length()==0 || names[i].equalsIgnoreCase(name))
			{
				names[i] = name;
				return;
			}
		}
	}

	// This method removes a name from the name array.
	public void removeName(String name)
	{
		for(int i=0;i<=200;i++)
		{
			// Clears only the first matching slot.
			if(names[i].equalsIgnoreCase(name))
			{
				names[i] = "";
				return;
			}
		}
	}

	// This method returns the index of a name, or 0 if it is not found
	public int indexOfName(String name)
	{
		for(int i=0;i<=200;i++)
			if(names[i].equalsIgnoreCase(name))
				return i;
		// A missing name and a name in slot 0 both give 0.
		return 0;
	}
	// charCodeToText is used to translate character codes to text.
	public String charCodeToText(int code)
	{
		String b = Character.toString((char)code);
		return b;
	}
	// charCodeToString is used to translate character codes to text.
	public static String charCodeToString(int code)
	{
		// The cast keeps only the low 16 bits, so 65601 becomes 'A' (65).
		String b = Character.toString((char)code);
		return b;
	}
}
