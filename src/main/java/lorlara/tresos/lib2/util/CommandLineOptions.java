/*
 * Splits a command line in the constructor into options, words starting with '-', and positional
 * arguments, then answers queries and checks them against the declared option sets and argument
 * limits. An option takes the following word as its value unless it is declared a bit option, and
 * repeated options keep every value. If a var-arg index is given, the words at that position form
 * one var-arg, which getArgumentSize and getArgumentAt count as a single argument; getVarArgument
 * recomputes it on each call from minArgs and the word count.
 */
package lorlara.tresos.lib2.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

public class CommandLineOptions {
	/**
	 * Option name without '-' to each value given, in order; a bit option adds "" per occurrence.
	 */
	private HashMap<String,Vector<String>>  			m_options   = new HashMap<String,Vector<String>>();
	private Vector<String>        								m_arguments = new Vector<String>();
	/**
	 * Union of bit, mandatory and optional names; any other given option counts as invalid.
	 */
	private HashSet<String>												m_allOptions = new HashSet<String>();
	private String[]         											m_givenArgs = null;
	private HashSet<String> 											m_bitOptions = new HashSet<String>();
	private HashSet<String>												m_mandatoryOptions = new HashSet<String>();
	private HashSet<String>												m_optionalOptions = new HashSet<String>();
	private int																		m_minArgs   = 0;
	/**
	 * -1 means no upper limit; the full constructor sets it to -1 whenever a var-arg index is
	 * given.
	 */
	private int                                   m_maxArgs   = -1;
	private int                                   m_varArgIdx = -1;
	private boolean                               m_varArgMandatory = false;
	
	
	public CommandLineOptions(final String[] args) {
		this(args, -1, false);
	}
	
  public CommandLineOptions(final String[] args, final int varArgIdx, final boolean varArgMandatory) {
    this(args, null, null, null, 0, -1, varArgIdx, varArgMandatory);
    // No sets are declared here, so every option on the command line is added as allowed and
    // optional and none is reported invalid.
    m_allOptions.addAll(m_options.keySet());
    m_optionalOptions.addAll(m_options.keySet());
  }
  
  public CommandLineOptions(final String[] args, final String[] bitOptions, final String[] mandatoryOptions, 
  		final String[] optionalOptions,
  		final int minArguments, final int maxArguments, 
  		final int varArgIdx, final boolean varArgMandatory) {
    m_givenArgs = (args != null ? args : new String[0]);
    if (bitOptions != null) {
    	m_bitOptions.addAll(getOptionsWithoutMinus (bitOptions));
    }
    if (mandatoryOptions != null) {
    	m_mandatoryOptions.addAll(getOptionsWithoutMinus(mandatoryOptions));
    }
    if (optionalOptions != null) {
    	m_optionalOptions.addAll(getOptionsWithoutMinus(optionalOptions));
    }
    m_minArgs = minArguments;
    m_maxArgs = (varArgIdx >= 0 ? -1 : maxArguments);
    m_varArgIdx = varArgIdx;
    m_varArgMandatory = varArgMandatory;
    m_allOptions.addAll(m_bitOptions);
    m_allOptions.addAll(m_mandatoryOptions);
    m_allOptions.addAll(m_optionalOptions);

    for (int argNr = 0; argNr < m_givenArgs.length; argNr++) {
      final String arg = m_givenArgs[argNr]; 
      if (arg.startsWith("-")) {
  			// Only one '-' is stripped, so "--x" is stored under "-x".
  			final String optName = arg.substring(1);
  			Vector<String> opts = m_options.get(optName);
  			if (opts == null) {
  				opts = new Vector<String>();
  			}
        if (m_bitOptions.contains(optName)){
          opts.add("");
          m_options.put(optName, opts);
        }
        else {
        	String value = "";
        	// A non-bit option takes the next word as its value even if it starts with '-', or ""
        	// at the end; argNr++ skips that word, e.g. "-o out a" gives o=[out] and arguments
        	// [a].
        	if (m_givenArgs.length > argNr + 1) {
        		value = m_givenArgs[argNr+1];
        	}
          opts.add(value);
          m_options.put(optName, opts);
          argNr++;
        }
      }
      else {
        m_arguments.add(m_givenArgs[argNr]);
      }
    }
  }
  
  /**
   * Strips one leading '-', so declaring "-v" or "v" names the same option.
   */
  final Vector<String> getOptionsWithoutMinus (final String[] options) {
  	final Vector<String> ret = new Vector<String>();
  	for (String option : options) {
  		if (option.startsWith("-")) {
  			option = option.substring(1);
  		}
  		ret.add(option);
  	}
  	return ret;
  }
  
  public String[] getCommandLine() {
  	return m_givenArgs;
  }
  
  public String[] getArguments() {
    return m_arguments.toArray(new String[0]);
  }
  
  public boolean hasArgumentAt (final int pos) {
  	return getArgumentSize() > pos;
  }
  
  public String getArgumentAt (int idx) {
  	if (idx >= 0 && idx < getArgumentSize()) {
  		if (m_varArgIdx >= 0 && idx > m_varArgIdx) {
  			// Maps a logical index past the var-arg to its stored word: with varArgIdx 1, minArgs
  			// 2 and words a b c d, the var-arg is b c and index 2 returns d.
  			idx += Math.max(getVarArgument().length - 1, 0);
  		}
  		return m_arguments.elementAt(idx);
  	}
    return "";
  }
  
  public String[] getVarArgument() {
  	if (m_varArgIdx < 0) {
  		return new String[0];
  	}
  	if (m_arguments.size() <= m_varArgIdx) {
  		return new String[0];
  	}
  	// Exactly minArgs words leave an optional var-arg empty.
  	if (m_arguments.size() == m_minArgs && !m_varArgMandatory) {
  		return new String[0];
  	}
  	final Vector<String> ret = new Vector<String>();
  	// Words beyond max(minArgs, 1) belong to the var-arg, one more when it is mandatory: four
  	// words and minArgs 2 give 2.
  	int varArgs = m_arguments.size() - Math.max(m_minArgs, 1);
  	if (m_varArgMandatory) {
  		 varArgs++;
  	}
  	// The var-arg cannot reach past the last word, as when minArgs is less than its position.
  	varArgs = Math.min(varArgs, m_arguments.size() - m_varArgIdx);
  	if (varArgs <= 0) {
  		return new String[0];
  	}
  	
  	final int to = m_varArgIdx + (varArgs - 1);
  	for (int argNr = m_varArgIdx;argNr <= to;argNr++) {
  		ret.add(getArguments()[argNr]);
  	}
  	return ret.toArray(new String[ret.size()]);
  }
  
  public int getArgumentSize () {
  	if (m_varArgIdx < 0) {
  		return m_arguments.size();
  	}
  	if (m_arguments.size() <= m_minArgs) {
  		return m_arguments.size();
  	}
  	final int varLength = getVarArgument().length;
    // The var-arg's words count as a single argument, and only when it has any.
    return m_arguments.size() - varLength + (varLength > 0 ? 1 : 0);
  }
  
  public boolean checkArguments () {
  	if (m_minArgs >= 0) {
  		if (getArgumentSize() < m_minArgs) {
  			return false;
  		}
  	}
  	// A maxArgs below 0 sets no upper limit.
  	if (m_maxArgs >= 0) {
  		if (getArgumentSize() > m_maxArgs) {
  			return false;
  		}
  	}
    return true;
  }
  
  public boolean hasOption (String option) {
  	if (option.startsWith("-")) {
  		option = option.substring(1);
  	}
    return m_options.containsKey(option);
  }
  
  public String[] getOptions() {
    return m_options.keySet().toArray(new String[0]);
  }
  
  public String getOptionValue (final String option) {
  	final String[] options = getOptionValues(option);
  	// Returns the first value of a repeated option, "" for a bit option, and null if it was not
  	// given.
  	if (options == null || options.length < 1) {
  		return null;
  	}
    return options[0];
  }
  
  public String[] getOptionValues(String option) {
  	if (option.startsWith("-")) {
  		option = option.substring(1);
  	}
  	final Vector<String> values = m_options.get(option);
  	if (values == null) {
  		return new String[0];
  	}
    return values.toArray(new String[0]);
  }
  
  public boolean checkOptions() {
  	if (getInvalidOptions() != null) {
  		return false;
  	}
  	if (getMissingOptions() != null) {
  		return false;
  	}
  	return true;
  }
  
  public String[] getInvalidOptions() {
  	final HashSet<String> invalid = new HashSet<String>();
  	for (String option : getOptions()) {
  		if (!m_allOptions.contains(option)) {
  			invalid.add(option);
  		}
  	}
  	// Returns null, not an empty array, when all options are declared; checkOptions relies on
  	// that.
  	if (invalid.size() == 0) {
  		return null;
  	}
  	return invalid.toArray(new String[invalid.size()]);
  }
  
  public boolean hasInvalidOptions() {
  	return getInvalidOptions() != null;
  }
  
  public String[] getMissingOptions() {
  	final Vector<String> missing = new Vector<String>();
  	// Mandatory names were stored without '-', and hasOption strips one as well.
  	for (String option : m_mandatoryOptions) {
  		if (!hasOption(option)) {
  			missing.add(option);
  		}
  	}
  	if (missing.size() == 0) {
  		return null;
  	}
  	return missing.toArray(new String[missing.size()]);
  }

}
