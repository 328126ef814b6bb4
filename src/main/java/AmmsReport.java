/*
 * Probes the device's AMMS and MMAPI multimedia support and writes what it finds to a data stream.
 * runTest asks eight sources for their controls: the global manager, a raw-image media processor,
 * the spectator, a 3D sound source, an effect module and three capture players. For each source it
 * stores a comma-terminated list of the interface names each control implements. It then passes
 * the controls to readControlDetails, which copies capability values (equalizer range, formats,
 * camera, exposure, flash, focus, zoom and tuner frequencies) into instance fields. Each probe
 * runs in its own try, so an unsupported source only leaves its own fields unset. These fields are
 * the only state shared with writeResult, which writes them in a fixed order, so runTest must run
 * first or the Java defaults are written instead.
 */
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.MediaProcessor;
import javax.microedition.amms.SoundSource3D;
import javax.microedition.amms.control.AudioFormatControl;
import javax.microedition.amms.control.ContainerFormatControl;
import javax.microedition.amms.control.EffectControl;
import javax.microedition.amms.control.EffectOrderControl;
import javax.microedition.amms.control.FormatControl;
import javax.microedition.amms.control.ImageFormatControl;
import javax.microedition.amms.control.MIDIChannelControl;
import javax.microedition.amms.control.PanControl;
import javax.microedition.amms.control.PriorityControl;
import javax.microedition.amms.control.VideoFormatControl;
import javax.microedition.amms.control.audio3d.CommitControl;
import javax.microedition.amms.control.audio3d.DirectivityControl;
import javax.microedition.amms.control.audio3d.DistanceAttenuationControl;
import javax.microedition.amms.control.audio3d.DopplerControl;
import javax.microedition.amms.control.audio3d.LocationControl;
import javax.microedition.amms.control.audio3d.MacroscopicControl;
import javax.microedition.amms.control.audio3d.ObstructionControl;
import javax.microedition.amms.control.audio3d.OrientationControl;
import javax.microedition.amms.control.audioeffect.AudioVirtualizerControl;
import javax.microedition.amms.control.audioeffect.ChorusControl;
import javax.microedition.amms.control.audioeffect.EqualizerControl;
import javax.microedition.amms.control.audioeffect.ReverbControl;
import javax.microedition.amms.control.audioeffect.ReverbSourceControl;
import javax.microedition.amms.control.camera.CameraControl;
import javax.microedition.amms.control.camera.ExposureControl;
import javax.microedition.amms.control.camera.FlashControl;
import javax.microedition.amms.control.camera.FocusControl;
import javax.microedition.amms.control.camera.SnapshotControl;
import javax.microedition.amms.control.camera.ZoomControl;
import javax.microedition.amms.control.imageeffect.ImageEffectControl;
import javax.microedition.amms.control.imageeffect.ImageTonalityControl;
import javax.microedition.amms.control.imageeffect.ImageTransformControl;
import javax.microedition.amms.control.imageeffect.OverlayControl;
import javax.microedition.amms.control.imageeffect.WhiteBalanceControl;
import javax.microedition.amms.control.tuner.RDSControl;
import javax.microedition.amms.control.tuner.TunerControl;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.FramePositioningControl;
import javax.microedition.media.control.GUIControl;
import javax.microedition.media.control.MIDIControl;
import javax.microedition.media.control.MetaDataControl;
import javax.microedition.media.control.PitchControl;
import javax.microedition.media.control.RateControl;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.StopTimeControl;
import javax.microedition.media.control.TempoControl;
import javax.microedition.media.control.ToneControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Results live in instance fields, so one instance describes one run. Any field a probe never
 * reaches keeps its Java default (null, 0 or false) and is serialised that way.
 */
public class AmmsReport extends StreamWriter {

	/** Names of controls reported by the global manager. */
	private String globalControls;

	/** Names of controls reported by the image processor. */
	private String imageProcessorControls;

	/** Names of controls reported by the spectator. */
	private String spectatorControls;

	/** Names of controls reported by a sound source 3D. */
	private String soundSource3DControls;

	/** Names of controls reported by the effect module. */
	private String effectModuleControls;

	/** Names of controls reported by the video capture player. */
	private String videoCaptureControls;

	/** Names of controls reported by the audio capture player. */
	private String audioCaptureControls;

	/** Names of controls reported by the radio capture player. */
	private String radioCaptureControls;

	/** Preset names of the EffectControl. */
	private String[] presetNames = null;

	/** Maximum band level of the EqualizerControl. */
	private int maxBandLevel;
	/** Minimum band level of the EqualizerControl. */
	private int minBandLevel;
	/** Number of bands of the EqualizerControl. */
	private int numberOfBands;

	/** Supported formats of the FormatControl. */
	private String[] supportedFormats = null;
	/** Supported metadata keys of the FormatControl. */
	private String[] supportedMetadataKeys = null;

	/** Supported exposure modes of the CameraControl. */
	private String[] supportedExposureModes = null;
	/** Supported still resolutions of the CameraControl. */
	private int[] supportedStillResolutions = null;
	/** Supported video resolutions of the CameraControl. */
	private int[] supportedVideoResolutions = null;
	/** Camera rotation of the CameraControl. */
	private int cameraRotation;

	/** Supported exposure compensations of the ExposureControl. */
	private int[] supportedExposureCompensations = null;
	/** Supported F stops of the ExposureControl. */
	private int[] supportedFStops = null;
	/** Supported ISOs of the ExposureControl. */
	private int[] supportedISOs = null;
	/** Supported light meterings of the ExposureControl. */
	private String[] supportedLightMeterings = null;

	/** Supported flash modes of the FlashControl. */
	private int[] supportedFlashModes = null;

	/** Focus steps of the FocusControl. */
	private int focusSteps;
	/** Minumum focus of the FocusControl. */
	private int minFocus;
	/** Auto focus supported obtained from the FocusControl. */
	private boolean autoFocusSupported;
	/** Macro supported obtained from the FocusControl. */
	private boolean macroSupported;
	/** Manual focus supported obtained from the FocusControl. */
	private boolean manualFocusSupported;

	/** Digital zoom levels of the ZoomControl. */
	private int digitalZoomLevels;
	/** Maximum digital zoom of the ZoomControl. */
	private int maxDigitalZoom;
	/** Maximum optical zoom of the ZoomControl. */
	private int maxOpticalZoom;
	/** Minimum focal length of the ZoomControl. */
	private int minFocalLength;
	/** Optical zoom levels of the ZoomControl. */
	private int opticalZoomLevels;

	/** Max AM frequency of the TunerControl. */
	private int maxAmFrequency;
	/** Min AM frequency of the TunerControl. */
	private int minAmFrequency;
	/** Max fm frequency of the TunerControl. */
	private int maxFmFrequency;
	/** Min fm frequency of the TunerControl. */
	private int minFmFrequency;

	/** Supported media processor input types. */
	private String[] supportedMediaProcessorInputTypes;
	/** Supported sound source 3D player types. */
	private String[] supportedSoundSource3DPlayerTypes;

	static {
		// List of AMMS control class names (unused).
		String[] requiredControls = new String[] {
				"javax.microedition.amms.control.FormatControl",
				"javax.microedition.amms.control.AudioFormatControl",
				"javax.microedition.amms.control.ContainerFormatControl",
				"javax.microedition.amms.control.EffectControl",
				"javax.microedition.amms.control.EffectOrderControl",
				"javax.microedition.amms.control.ImageFormatControl",
				"javax.microedition.amms.control.MIDIChannelControl",
				"javax.microedition.amms.control.PanControl",
				"javax.microedition.amms.control.PriorityControl",
				"javax.microedition.amms.control.VideoFormatControl",
				"javax.microedition.amms.control.audio3d.CommitControl",
				"javax.microedition.amms.control.audio3d.DirectivityControl",
				"javax.microedition.amms.control.audio3d.DistanceAttenuationControl",
				"javax.microedition.amms.control.audio3d.DopplerControl",
				"javax.microedition.amms.control.audio3d.LocationControl",
				"javax.microedition.amms.control.audio3d.MacroscopicControl",
				"javax.microedition.amms.control.audio3d.ObstructionControl",
				"javax.microedition.amms.control.audio3d.OrientationControl",
				"javax.microedition.amms.control.audioeffect.AudioVirtualizerControl",
				"javax.microedition.amms.control.audioeffect.ChorusControl",
				"javax.microedition.amms.control.audioeffect.EqualizerControl",
				"javax.microedition.amms.control.audioeffect.ReverbControl",
				"javax.microedition.amms.control.audioeffect.ReverbSourceControl",
				"javax.microedition.amms.control.camera.CameraControl",
				"javax.microedition.amms.control.camera.ExposureControl",
				"javax.microedition.amms.control.camera.FlashControl",
				"javax.microedition.amms.control.camera.FocusControl",
				"javax.microedition.amms.control.camera.SnapshotControl",
				"javax.microedition.amms.control.camera.ZoomControl",
				"javax.microedition.amms.control.imageeffect.ImageEffectControl",
				"javax.microedition.amms.control.imageeffect.ImageTonalityControl",
				"javax.microedition.amms.control.imageeffect.ImageTransformControl",
				"javax.microedition.amms.control.imageeffect.OverlayControl",
				"javax.microedition.amms.control.imageeffect.WhiteBalanceControl",
				"javax.microedition.amms.control.tuner.RDSControl",
				"javax.microedition.amms.control.tuner.TunerControl"
		};
	}

	/***************************** Constructor *******************************/

	/**
	 * Constructor.
	 */
	public AmmsReport() {
	}

	/*************************** Static methods ******************************/

	/**
	 * Returns detailed names for the controls, concatenated.
	 * @param controls to be tested.
	 * @return names of the controls.
	 */
	private static String listControlNames(Control[] controls) {
		// Starts from the empty string, so a null or empty array yields "" rather than null.
		String names = "";
		// A null array is tolerated because getControls results are passed straight in without
		// checks.
		if (controls != null) {
			for (int i = 0; i < controls.length; i++) {
				// Names are appended with no extra separator because each entry already ends in a
				// comma; for two controls giving "A," and "B,C," the result is "A,B,C,".
				names = names + getDetailedControlName(controls[i]);
			}
		}		
		return names;
	}

	/**
	 * Returns a more detailed name string for the controls, using instanceof
	 * for test.
	 * @param control to be tested.
	 * @return a detailed string for the control.
	 */
	private static String getDetailedControlName(Control control) {
		// The result is built up rather than chosen, so it is empty for a null control or one that
		// implements none of the listed interfaces.
		String name = "";
		// The tests are independent ifs, not else-ifs, so a control implementing several
		// interfaces contributes every matching name in the fixed order below; one that is both a
		// VolumeControl and a PanControl yields the VolumeControl name and then the PanControl
		// name.
		if (control instanceof FramePositioningControl) {
			name = name + "javax.microedition.media.control.FramePositioningControl,";
		}
		if (control instanceof GUIControl) {
			name = name + "javax.microedition.media.control.GUIControl,";
		}
		if (control instanceof MetaDataControl) {
			name = name + "javax.microedition.media.control.MetaDataControl,";
		}
		if (control instanceof MIDIControl) {
			name = name + "javax.microedition.media.control.MIDIControl,";
		}
		if (control instanceof PitchControl) {
			name = name + "javax.microedition.media.control.PitchControl,";
		}
		if (control instanceof RateControl) {
			name = name + "javax.microedition.media.control.RateControl,";
		}
		if (control instanceof RecordControl) {
			name = name + "javax.microedition.media.control.RecordControl,";
		}
		if (control instanceof StopTimeControl) {
			name = name + "javax.microedition.media.control.StopTimeControl,";
		}
		if (control instanceof TempoControl) {
			name = name + "javax.microedition.media.control.TempoControl,";
		}
		if (control instanceof ToneControl) {
			name = name + "javax.microedition.media.control.ToneControl,";
		}
		if (control instanceof VideoControl) {
			name = name + "javax.microedition.media.control.VideoControl,";
		}
		if (control instanceof VolumeControl) {
			name = name + "javax.microedition.media.control.VolumeControl,";
		}
		// The MMAPI interfaces end here and the AMMS ones begin. A control that implements both a
		// format subtype and FormatControl is reported under both names, because each test is
		// separate.
		if (control instanceof FormatControl) {
			name = name + "javax.microedition.amms.control.FormatControl,";
		}
		if (control instanceof AudioFormatControl) {
			name = name + "javax.microedition.amms.control.AudioFormatControl,";
		}
		if (control instanceof ContainerFormatControl) {
			name = name + "javax.microedition.amms.control.ContainerFormatControl,";
		}
		if (control instanceof EffectControl) {
			name = name + "javax.microedition.amms.control.EffectControl,";
		}
		if (control instanceof EffectOrderControl) {
			name = name + "javax.microedition.amms.control.EffectOrderControl,";
		}
		if (control instanceof ImageFormatControl) {
			name = name + "javax.microedition.amms.control.ImageFormatControl,";
		}
		if (control instanceof MIDIChannelControl) {
			name = name + "javax.microedition.amms.control.MIDIChannelControl,";
		}
		if (control instanceof PanControl) {
			name = name + "javax.microedition.amms.control.PanControl,";
		}
		if (control instanceof PriorityControl) {
			name = name + "javax.microedition.amms.control.PriorityControl,";
		}
		if (control instanceof VideoFormatControl) {
			name = name + "javax.microedition.amms.control.VideoFormatControl,";
		}
		// The audio3d group; a single 3D control may match several of these and contributes one
		// name for each.
		if (control instanceof CommitControl) {
			name = name + "javax.microedition.amms.control.audio3d.CommitControl,";
		}
		if (control instanceof DirectivityControl) {
			name = name + "javax.microedition.amms.control.audio3d.DirectivityControl,";
		}
		if (control instanceof DistanceAttenuationControl) {
			name = name + "javax.microedition.amms.control.audio3d.DistanceAttenuationControl,";
		}
		if (control instanceof DopplerControl) {
			name = name + "javax.microedition.amms.control.audio3d.DopplerControl,";
		}
		if (control instanceof LocationControl) {
			name = name + "javax.microedition.amms.control.audio3d.LocationControl,";
		}
		if (control instanceof MacroscopicControl) {
			name = name + "javax.microedition.amms.control.audio3d.MacroscopicControl,";
		}
		if (control instanceof ObstructionControl) {
			name = name + "javax.microedition.amms.control.audio3d.ObstructionControl,";
		}
		if (control instanceof OrientationControl) {
			name = name + "javax.microedition.amms.control.audio3d.OrientationControl,";
		}
		if (control instanceof AudioVirtualizerControl) {
			name = name + "javax.microedition.amms.control.audioeffect.AudioVirtualizerControl,";
		}
		if (control instanceof ChorusControl) {
			name = name + "javax.microedition.amms.control.audioeffect.ChorusControl,";
		}
		if (control instanceof EqualizerControl) {
			name = name + "javax.microedition.amms.control.audioeffect.EqualizerControl,";
		}
		if (control instanceof ReverbControl) {
			name = name + "javax.microedition.amms.control.audioeffect.ReverbControl,";
		}
		if (control instanceof ReverbSourceControl) {
			name = name + "javax.microedition.amms.control.audioeffect.ReverbSourceControl,";
		}
		// The camera group; matches here also decide which fields readControlDetails fills for the
		// same control.
		if (control instanceof CameraControl) {
			name = name + "javax.microedition.amms.control.camera.CameraControl,";
		}
		if (control instanceof ExposureControl) {
			name = name + "javax.microedition.amms.control.camera.ExposureControl,";
		}
		if (control instanceof FlashControl) {
			name = name + "javax.microedition.amms.control.camera.FlashControl,";
		}
		if (control instanceof FocusControl) {
			name = name + "javax.microedition.amms.control.camera.FocusControl,";
		}
		if (control instanceof SnapshotControl) {
			name = name + "javax.microedition.amms.control.camera.SnapshotControl,";
		}
		if (control instanceof ZoomControl) {
			name = name + "javax.microedition.amms.control.camera.ZoomControl,";
		}
		if (control instanceof ImageEffectControl) {
			name = name + "javax.microedition.amms.control.imageeffect.ImageEffectControl,";
		}
		if (control instanceof ImageTonalityControl) {
			name = name + "javax.microedition.amms.control.imageeffect.ImageTonalityControl,";
		}
		if (control instanceof ImageTransformControl) {
			name = name + "javax.microedition.amms.control.imageeffect.ImageTransformControl,";
		}
		if (control instanceof OverlayControl) {
			name = name + "javax.microedition.amms.control.imageeffect.OverlayControl,";
		}
		if (control instanceof WhiteBalanceControl) {
			name = name + "javax.microedition.amms.control.imageeffect.WhiteBalanceControl,";
		}
		if (control instanceof RDSControl) {
			name = name + "javax.microedition.amms.control.tuner.RDSControl,";
		}
		if (control instanceof TunerControl) {
			name = name + "javax.microedition.amms.control.tuner.TunerControl,";
		}		
		// Every name ends in a comma, so splitting the concatenated result on commas leaves an
		// empty final item.
		return name;
	}

	/************************** Test methods *********************************/

	/**
	 * Open AMMS player and gather data about obligatory AMMS classes.
	 */
	public final void runTest() {
		// The loop body runs once, with i equal to 0. The probes inside run in a fixed order, and
		// readControlDetails overwrites fields, so a value found by a later source replaces one
		// from an earlier source.
		for (int i = 0; i < 1; i++)
		{
			// Each source is probed in its own try that catches Throwable. An unsupported feature,
			// a security refusal or an Error from a missing class then only leaves this source's
			// fields unset, and the next probe still runs.
			try {
				Control[] controls = GlobalManager.getControls();
				globalControls = listControlNames(controls);
				// Details are read after the name list is stored. If listControlNames throws, this
				// call is skipped for the source, but readControlDetails guards each group of
				// getters itself.
				readControlDetails(controls);
			} catch (Throwable e) {
				// ignore
			}
			try {
				// The processor is created for raw image input. If that input type is refused, the
				// exception ends this probe before imageProcessorControls is set.
				MediaProcessor mp = GlobalManager.createMediaProcessor("image/raw");
				Control[] controls = mp.getControls();
				imageProcessorControls = listControlNames(controls);
				readControlDetails(controls);
			} catch (Throwable e) {
				// ignore
			}
			try {
				// The spectator is fetched and queried in one chain, so a null spectator throws
				// here and is caught like any other failure.
				Control[] controls = GlobalManager.getSpectator().getControls();
				spectatorControls = listControlNames(controls);
				readControlDetails(controls);
			} catch (Throwable e) {
				// ignore
			}
			try {
				// A fresh 3D sound source is created just to read its controls.
				SoundSource3D ss3d = GlobalManager.createSoundSource3D();
				Control[] controls = ss3d.getControls();
				soundSource3DControls = listControlNames(controls);
				readControlDetails(controls);
			} catch (Throwable e) {
				// ignore
			}
			try {
				// The effect module is created and queried in one chain, so the module itself is
				// not kept.
				Control[] controls = GlobalManager.createEffectModule().getControls();
				effectModuleControls = listControlNames(controls);
				readControlDetails(controls);
			} catch (Throwable e) {
				// ignore
			}
			try {
				// A video capture locator; if capture is unavailable, createPlayer or realize
				// throws and videoCaptureControls stays null.
				Player p = Manager.createPlayer("capture://video");
				// realize must come first, because MMAPI throws IllegalStateException when
				// getControls is called on an unrealized player.
				p.realize();
				Control[] controls = p.getControls();
				videoCaptureControls = listControlNames(controls);
				readControlDetails(controls);
				// close runs only after the controls have been listed and read, so the control
				// objects are used while the player is still open. The capture device is released
				// before the next probe opens its own player.
				p.close();
			} catch (Throwable e) {
				// ignore
			}
			try {
				// Same pattern as the video probe: realize, then list and read the controls, then
				// close.
				Player p = Manager.createPlayer("capture://audio");
				p.realize();
				Control[] controls = p.getControls();
				audioCaptureControls = listControlNames(controls);
				readControlDetails(controls);
				p.close();
			} catch (Throwable e) {
				// ignore
			}
			try {
				// Radio capture follows the same sequence, and its controls are the last ones
				// read, so any TunerControl values come from here unless an earlier source also
				// had one.
				Player p = Manager.createPlayer("capture://radio");
				p.realize();
				Control[] controls = p.getControls();
				radioCaptureControls = listControlNames(controls);
				readControlDetails(controls);
				p.close();
			} catch (Throwable e) {
				// ignore
			}

			// Global manager parameter
			supportedMediaProcessorInputTypes = GlobalManager.getSupportedMediaProcessorInputTypes();
			// Both arrays are stored as returned and are read only after all eight probes;
			// writeResult writes them last.
			supportedSoundSource3DPlayerTypes = GlobalManager.getSupportedSoundSource3DPlayerTypes();

		}
	}

	/**
	 * Reads all control from an array where parameters are tested.
	 * @param controls to be tested.
	 */
	private void readControlDetails(Control[] controls) {
		// A null array is skipped, and an empty one runs no iterations, so every field stays as it
		// was.
		if (controls != null) {
			for (int i = 0; i < controls.length; i++) {
				controls[i].getClass().getName();
				// As in getDetailedControlName, the instanceof checks are separate, so one control
				// that implements several of these interfaces fills several groups of fields.
				if (controls[i] instanceof EffectControl) {
					try {
						// This overwrites any preset list from an earlier EffectControl, so the
						// last EffectControl seen across all sources wins. If the getter throws,
						// the earlier value is kept.
						presetNames = ((EffectControl) controls[i]).getPresetNames();
					} catch (Throwable t) {
						// ignore
					}
				}
				if (controls[i] instanceof EqualizerControl) {
					try {
						// The three getters run in order inside one try. If the second throws,
						// maxBandLevel already holds this control's value, while minBandLevel and
						// numberOfBands keep the values from an earlier control, or 0.
						EqualizerControl ec = (EqualizerControl) controls[i];
						this.maxBandLevel = ec.getMaxBandLevel();
						this.minBandLevel = ec.getMinBandLevel();
						this.numberOfBands = ec.getNumberOfBands();
					} catch (Throwable t) {
						// ignore
					}
				}
				if (controls[i] instanceof FormatControl) {
					try {
						// Any control that passes the FormatControl test is read here, whatever
						// other format interface it also implements.
						FormatControl fc = (FormatControl) controls[i];
						this.supportedFormats = fc.getSupportedFormats();
						this.supportedMetadataKeys = fc.getSupportedMetadataKeys();
					} catch (Throwable t) {
						// ignore
					}
				}
				if (controls[i] instanceof CameraControl) {
					try {
						// The resolution arrays are stored exactly as the control returns them and
						// are passed to writeInts unchanged.
						CameraControl cc = (CameraControl) controls[i];
						supportedExposureModes = cc.getSupportedExposureModes();
						supportedStillResolutions = cc.getSupportedStillResolutions();
						supportedVideoResolutions = cc.getSupportedVideoResolutions();
						// If any of the three array getters throws, cameraRotation keeps its
						// earlier value, or 0.
						cameraRotation = cc.getCameraRotation();
					} catch (Throwable t) {
						// ignore
					}
				}
				if (controls[i] instanceof ExposureControl) {
					try {
						ExposureControl ec = (ExposureControl) controls[i];
						// The four exposure lists are read in sequence. A throw from one leaves it
						// and the ones after it holding values from an earlier control, or null.
						supportedExposureCompensations = ec.getSupportedExposureCompensations();
						supportedFStops = ec.getSupportedFStops();
						supportedISOs = ec.getSupportedISOs();
						supportedLightMeterings = ec.getSupportedLightMeterings();
					} catch (Throwable t) {
						// ignore
					}
				}
				if (controls[i] instanceof FlashControl) {
					try {
						FlashControl fc = (FlashControl) controls[i];
						// Flash modes come back as int codes and are stored unchanged.
						supportedFlashModes = fc.getSupportedModes();
					} catch (Throwable t) {
						// ignore
					}
				}
				if (controls[i] instanceof FocusControl) {
					try {
						FocusControl fc = (FocusControl) controls[i];
						// The booleans default to false, so a missing FocusControl and one that
						// reports no support serialise identically.
						focusSteps = fc.getFocusSteps();
						minFocus = fc.getMinFocus();
						autoFocusSupported = fc.isAutoFocusSupported();
						macroSupported = fc.isMacroSupported();
						manualFocusSupported = fc.isManualFocusSupported();
					} catch (Throwable t) {
						// ignore
					}
				}
				if (controls[i] instanceof ZoomControl) {
					try {
						ZoomControl zc = (ZoomControl) controls[i];
						// A failure partway through leaves the earlier zoom values from this
						// control and the later ones from a previous control, or 0.
						digitalZoomLevels = zc.getDigitalZoomLevels();
						maxDigitalZoom = zc.getMaxDigitalZoom();
						maxOpticalZoom = zc.getMaxOpticalZoom();
						minFocalLength = zc.getMinFocalLength();
						opticalZoomLevels = zc.getOpticalZoomLevels();
					} catch (Throwable t) {
						// ignore
					}
				}
				
				if (controls[i] instanceof TunerControl) {
					try {
						TunerControl tc = (TunerControl) controls[i];
						// Ranges are queried per modulation using the strings "am" and "fm". If
						// the first "am" call throws, all four assignments are skipped and the fm
						// fields keep their earlier values, or 0.
						maxAmFrequency = tc.getMaxFreq("am");
						minAmFrequency = tc.getMinFreq("am");
						maxFmFrequency = tc.getMaxFreq("fm");
						minFmFrequency = tc.getMinFreq("fm");
					} catch (Throwable t) {
						// ignore
					}
				}
			}
		}
	}

	/**
	 * Save the gathered data to stream.
	 * @throws IOException if stream operation fails.
	 */
	public final void writeResult(DataOutputStream stream) throws IOException {
		// A fixed UTF header is written first, so a reader can recognise the record before reading
		// any field.
		final String version = "com.j2metest.testresult.mini.AMMS";
		stream.writeUTF(version);

		// The eight control-name strings go out in the same order runTest probes the sources.
		// writeString, writeStrings and writeInts come from StreamWriter and receive null for any
		// source or array that was never filled.
		writeString(stream, globalControls);
		writeString(stream, imageProcessorControls);
		writeString(stream, spectatorControls);
		writeString(stream, soundSource3DControls);
		writeString(stream, effectModuleControls);
		writeString(stream, videoCaptureControls);
		writeString(stream, audioCaptureControls);
		writeString(stream, radioCaptureControls);

		// From here the field order is the layout, because nothing in the stream names a field. A
		// reader must consume the presets, the three equalizer ints, then the formats and metadata
		// keys in exactly this order, and moving a field shifts every field after it.
		writeStrings(stream, presetNames);
		stream.writeInt(this.maxBandLevel);
		stream.writeInt(this.minBandLevel);
		stream.writeInt(this.numberOfBands);
		writeStrings(stream, supportedFormats);
		writeStrings(stream, supportedMetadataKeys);

		writeStrings(stream, supportedExposureModes);
		writeInts(stream, supportedStillResolutions);
		writeInts(stream, supportedVideoResolutions);
		// The rotation is a plain int and is written even when no CameraControl was seen, in which
		// case it is 0.
		stream.writeInt(cameraRotation);
		writeInts(stream, supportedExposureCompensations);
		writeInts(stream, supportedFStops);
		writeInts(stream, supportedISOs);
		writeStrings(stream, supportedLightMeterings);

		// The flash mode codes sit between the exposure lists and the focus values, so a reader
		// takes them as one int array at this point.
		writeInts(stream, supportedFlashModes);

		stream.writeInt(focusSteps);
		stream.writeInt(minFocus);
		// Each boolean takes one byte in DataOutputStream; the three focus flags follow the two
		// focus ints.
		stream.writeBoolean(autoFocusSupported);
		stream.writeBoolean(macroSupported);
		stream.writeBoolean(manualFocusSupported);

		// The five zoom ints are written in the same order readControlDetails assigns them.
		stream.writeInt(digitalZoomLevels);
		stream.writeInt(maxDigitalZoom);
		stream.writeInt(maxOpticalZoom);
		stream.writeInt(minFocalLength);
		stream.writeInt(opticalZoomLevels);

		// Each band is written max before min, AM before FM; all four are 0 if no TunerControl
		// answered.
		stream.writeInt(maxAmFrequency);
		stream.writeInt(minAmFrequency);
		stream.writeInt(maxFmFrequency);
		stream.writeInt(minFmFrequency);

		// The two global type lists close the record. They are null if runTest never reached the
		// global manager calls that fill them.
		writeStrings(stream, supportedMediaProcessorInputTypes);
		writeStrings(stream, supportedSoundSource3DPlayerTypes);
	}

}
