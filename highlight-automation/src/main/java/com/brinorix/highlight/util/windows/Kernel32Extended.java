package com.brinorix.highlight.util.windows;

import com.sun.jna.Native;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.win32.W32APIOptions;

public interface Kernel32Extended extends Kernel32 {
	
	Kernel32Extended INSTANCE = Native.loadLibrary("kernel32", Kernel32Extended.class, W32APIOptions.UNICODE_OPTIONS);
	
	// dwFlags values for DefineDosDevice API

	/*Causes the definition to be added to the specified MS-DOS device in the current process 
	 * as an MS-DOS device directly to the kernel device information for the specific drive letter, 
	 * rather than to the MS-DOS device. */
	int DDD_RAW_TARGET_PATH = 0x00000001;

	/* Removes the specified definition for the specified device. 
	 * To determine which definition to remove, the function walks the list of mappings 
	 * associated with the device. When the function finds a match to the lpTargetPath parameter, 
	 * it removes that match from the list. 
	 * If lpTargetPath is NULL or a pointer to a null string, the function does the following:
	 	* Removes the first mapping in the list if more than one mapping is associated with the device. The first mapping is usually the most recent mapping added to the list.
	 	* Removes the entire list if there is only one mapping associated with the device 
	 	* and closes the MS-DOS device.
	 */
	int DDD_REMOVE_DEFINITION = 0x00000002;
	
	/* Uses the exact match in the lpTargetPath parameter when deleting mappings from the list 
	 * of mappings associated with the device. This value can be used only with the DDD_REMOVE_DEFINITION parameter. */
	int DDD_EXACT_MATCH_ON_REMOVE = 0x00000004;
	
	/* Prevents a broadcast from being sent to all systems yet to initialize when deleting mappings from 
	 * the list of mappings associated with the device. This value can be used only with the 
	 * DDD_REMOVE_DEFINITION parameter. */
	int DDD_NO_BROADCAST_SYSTEM = 0x00000008;

    WinDef.DWORD GetLogicalDrives();
    
    boolean DefineDosDevice(WinDef.DWORD dwFlags, String lpDeviceName, String lpTargetPath);

}
